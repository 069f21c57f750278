// Stand-in for the share SDK core's com.lt.bean.ShareContent: the share task the report is sent for.
package com.lt.bean;

public class ShareContent {

	private final String product_id;
	private final int shareid;
	private final int flag;

	public ShareContent(String product_id, int shareid, int flag) {
		this.product_id = product_id;
		this.shareid = shareid;
		this.flag = flag;
	}

	public String getProduct_id() {
		return product_id;
	}

	public int getShareid() {
		return shareid;
	}

	public int getFlag() {
		return flag;
	}
}
