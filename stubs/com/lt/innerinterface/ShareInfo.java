// Stand-in for the share SDK core's com.lt.innerinterface.ShareInfo: what the game asks to share.
package com.lt.innerinterface;

import android.graphics.Bitmap;

public class ShareInfo {

	public enum ShareType {
		txt, web, img
	}

	private ShareType type;
	private String title;
	private String desc;
	private String weblk;
	private String img;
	private Bitmap imgBitmap;
	private Bitmap thuBitmap;

	public ShareType getType() {
		return type;
	}

	public void setType(ShareType type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getWeblk() {
		return weblk;
	}

	public void setWeblk(String weblk) {
		this.weblk = weblk;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}

	public Bitmap getThuBitmap() {
		return thuBitmap;
	}

	public void setThuBitmap(Bitmap thuBitmap) {
		this.thuBitmap = thuBitmap;
	}
}
