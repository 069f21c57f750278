// Stand-in for the share SDK core's com.lt.net.LTCreateQRBitmapUtil. Only FbShareFunction.loadQR_Code calls
// it, and neither FbSharer.init nor share reaches that, so no QR image is made here.
package com.lt.net;

public class LTCreateQRBitmapUtil {

	private static LTCreateQRBitmapUtil instance;

	public static synchronized LTCreateQRBitmapUtil getInstance() {
		if (instance == null) {
			instance = new LTCreateQRBitmapUtil();
		}
		return instance;
	}

	public static void create_QRCodeImgLocalPath(String imgPath, String url, String l, int size, int x, int y,
			int r, int g, int b, boolean isShowbg, int margin) {
		throw new UnsupportedOperationException("QR share image is not part of this build");
	}
}
