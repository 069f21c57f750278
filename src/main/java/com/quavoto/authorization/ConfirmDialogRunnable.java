/*
 * The constructor only stores the account and login data. run creates the Dialog and publishes it
 * and its views through LemonGametwoConfirm's static fields. It then wires ResendClickListener on
 * the countdown text, VerifyClickListener on the confirm button with all the stored data, and the
 * cancel button. Opening and closing both go through LemonGametwoConfirm.handler (what 2 to show,
 * what 1 to close), so run never calls show itself.
 */
package com.quavoto.authorization;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Builds and shows the two-step check dialog on the UI thread: the phone number, the captcha
 * image (tap to load a new one), the image and SMS code fields, resend with its countdown,
 * verify and cancel. The widgets go into LemonGametwoConfirm's static fields, where the
 * listeners read them.
 */
class ConfirmDialogRunnable implements Runnable {
	private final Context context;
	private final String mobile;
	/**
	 * Apart from mobile, every field is only forwarded to VerifyClickListener; run reads none of
	 * them itself.
	 */
	private final String dbtype;
	private final String userid;
	private final String username;
	private final String usernames;
	private final String userpwd;
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
	private final String type;
	private final int code;
	private final String data;

	ConfirmDialogRunnable(Context context, String mobile, String dbtype, String userid, String username, String usernames, String userpwd, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener, String type, int code, String data) {
		this.context = context;
		this.mobile = mobile;
		this.dbtype = dbtype;
		this.userid = userid;
		this.username = username;
		this.usernames = usernames;
		this.userpwd = userpwd;
		this.lemonloginCenterListener = lemonloginCenterListener;
		this.type = type;
		this.code = code;
		this.data = data;
	}

	@Override
	public void run() {
		Dialog dialog = new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog"));
		dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_twoconfirm"));
		// With cancelable false, the back key cannot dismiss the dialog. Closing happens only
		// through the handler's what 1 message.
		dialog.setCancelable(false);
		// The dialog goes into the static field because the handler messages sent below carry no
		// object. That field is the only route by which those messages can reach the dialog.
		LemonGametwoConfirm.dialoglinear = dialog;
		LemonGametwoConfirm.mobileid = (TextView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "mobileid"));
		LemonGametwoConfirm.msmedit = (EditText) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "msmedit"));
		LemonGametwoConfirm.editimage = (EditText) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "editimage"));
		LemonGametwoConfirm.lemondetermine = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemondetermine"));
		LemonGametwoConfirm.lemoncancel = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemoncancel"));
		LemonGametwoConfirm.textview = (TextView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "textview"));
		LemonGametwoConfirm.imageView1 = (ImageView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "imageView1"));

		LemonGametwoConfirm.mobileid.setText(mobile);
		//图形验证码，点击换一张
		LemonGametwoConfirm.images(context, LemonGametwoConfirm.imageView1);
		LemonGametwoConfirm.imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LemonGametwoConfirm.images(context, LemonGametwoConfirm.imageView1);
			}
		});
		// countdownSeconds is in seconds and the timer takes milliseconds, with a 1000 ms
		// interval. If countdownSeconds is 60, the timer spans 60000 ms at about one tick per
		// second. Only ResendClickListener keeps a reference to it.
		LemonGametwoConfirm.CountDownTimerUtils mCountDownTimerUtils = new LemonGametwoConfirm.CountDownTimerUtils(
				LemonGametwoConfirm.textview, LemonGametwoConfirm.countdownSeconds * 1000, 1000, context);
		LemonGametwoConfirm.textview.setOnClickListener(new ResendClickListener(context, mobile, mCountDownTimerUtils));
		LemonGametwoConfirm.lemondetermine.setOnClickListener(new VerifyClickListener(context, mobile, dbtype, userid,
				username, usernames, userpwd, lemonloginCenterListener, type, code, data));
		LemonGametwoConfirm.lemoncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭二次验证对话框
				LemonGametwoConfirm.handler.sendEmptyMessage(1);
			}
		});
		// 显示二次验证对话框
		LemonGametwoConfirm.handler.sendEmptyMessage(2);
	}
}
