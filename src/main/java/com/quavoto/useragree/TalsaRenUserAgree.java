package com.quavoto.useragree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * The user agreement shown after login. Accepting it is saved for that user, so it is not shown to
 * them again; closing it leaves it to be shown at their next login. The login answers that call it
 * arrive on network threads, so the dialog is built on the main thread.
 */
public class TalsaRenUserAgree {
	private static final String TAG = "TalsaRenUserAgree";

	public static void talsaRenUserAgreeNotice_atLogin(final Context context, final String userid) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showUserAgree(context, userid);
			}
		});
	}

	private static void showUserAgree(final Context context, final String userid) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog"));
		dialog.setCancelable(false);
		dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_useragree"));
		Button agree = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "useragree_agree"));
		Button close = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "useragree_close"));
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalsaRenLogUtil.i(TAG, "用户同意协议：" + userid);
				TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(context, userid, true);
				dialog.dismiss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
