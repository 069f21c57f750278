package com.iap.googleinapp.purchasefile;

import android.content.Context;

import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.File;

/**
 * Keeps the purchase log: a line is appended to the day's file (TalsaRenPurchaseLogSaveToFile's
 * name for it, in the app's files folder) and that file is then uploaded on its own thread.
 * The instance holds no state.
 */
public class TalsaRenPurchaseLogManager {
	private static final String TAG = "TalsaRenPurchaseLogManager";
	public static TalsaRenPurchaseLogManager insatance;

	public static synchronized TalsaRenPurchaseLogManager getInsatnce(Context context) {
		if (insatance == null) {
			insatance = new TalsaRenPurchaseLogManager();
		}
		return insatance;
	}

	public void savePurchaseLog(final Context context, String line) {
		final File file = new File(context.getFilesDir(), TalsaRenPurchaseLogSaveToFile.createFileName(context).toString());
		boolean saved = TalsaRenPurchaseLogSaveToFile.saveToFile(context, line, file);
		TalsaRenLogUtil.i(TAG, "saved " + file.getName() + ":" + saved);
		new Thread() {
			@Override
			public void run() {
				String result = TalsaRenPurchaseLogSaveToFile.sendFile(context, file);
				TalsaRenLogUtil.i(TAG, "uploaded " + file.getName() + ":" + result);
			}
		}.start();
	}
}
