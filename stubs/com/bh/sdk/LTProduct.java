// Stand-in for the union SDK's product to buy (com.bh.sdk.LTProduct); the union SDK sets its order id.
package com.bh.sdk;

public class LTProduct {
	private String orderId;
	private String productId;
	private String productName;
	private String productDesc;
	private String price;
	private String coinNum;
	private String buyNum;
	private String currency;
	private String rate;
	private String extension;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCoinNum(String coinNum) {
		this.coinNum = coinNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
