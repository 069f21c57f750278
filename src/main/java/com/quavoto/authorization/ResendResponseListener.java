/*
 * Handles the reply to a resend-SMS request. Every callback first sends what=4 to TalsaRenHandler.
 * A parsed reply shows a toast, and only code 0 starts the cooldown timer, so a rejected request
 * or a transport error leaves the resend control as it was. Unlike VerifyResponseListener, it
 * tells no login listener about failures.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class ResendResponseListener implements TalsaRen.IRequestWithoutTicketListener {

	private final Context context;
	private final LemonGametwoConfirm.CountDownTimerUtils mCountDownTimerUtils;

	ResendResponseListener(Context context, LemonGametwoConfirm.CountDownTimerUtils mCountDownTimerUtils) {
		this.context = context;
		this.mCountDownTimerUtils = mCountDownTimerUtils;
	}

	@Override
	public void onComplete(String response) {
		Log.d(LemonGametwoConfirm.TAG,
				"PayMark Response msg ==========================>>" + response);

		Message pd_msg = new Message();
		pd_msg.what = 4;
		// Sent before parsing so it goes out even when the body is not valid JSON.
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
		try {

			JSONObject json_obj = new JSONObject(response);

			// getInt and getString throw JSONException when a key is missing or code is not
			// numeric; the catch below hands that to TalsaRenExceptionUtil and no toast appears.
			int code_str = json_obj.getInt("code");
			String message = json_obj.getString("message");

			if (code_str == 0) {

				TalsaRenMyToast.showMessage(context, message);

				// Starting the timer makes onTick set the resend text unclickable until onFinish.
				mCountDownTimerUtils.start();

			} else {

				TalsaRenMyToast.showMessage(context, message);
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}

	@Override
	public void onIOException(IOException e) {
		e.printStackTrace();
		Message exception_msg = new Message();
		exception_msg.what = 4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		TalsaRenMyToast.showMessage(context, e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		e.printStackTrace();
		Message exception_msg = new Message();
		exception_msg.what = 4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		TalsaRenMyToast.showMessage(context, e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		e.printStackTrace();
		Message exception_msg = new Message();
		exception_msg.what = 4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		TalsaRenMyToast.showMessage(context, e.getMessage());
	}
}
