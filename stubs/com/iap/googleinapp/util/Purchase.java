// Stand-in for Google Play in-app billing's Purchase: one purchased item with its order id and
// purchase token.
package com.iap.googleinapp.util;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mToken;

	public Purchase(String sku, String orderId, String token) {
		mSku = sku;
		mOrderId = orderId;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}
}
