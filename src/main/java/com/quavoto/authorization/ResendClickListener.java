package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenMyToast;

/**
 * Asks the server to send the SMS code. The image code must be entered first.
 */
class ResendClickListener implements View.OnClickListener {
	final ConfirmDialogRunnable outer;
	private final Context val$context;
	private final String val$mobile;
	private final LemonGametwoConfirm.CountDownTimerUtils val$mCountDownTimerUtils;

	ResendClickListener(ConfirmDialogRunnable confirmDialogRunnable, Context context, String mobile, LemonGametwoConfirm.CountDownTimerUtils mCountDownTimerUtils) {
		outer = confirmDialogRunnable;
		val$context = context;
		val$mobile = mobile;
		val$mCountDownTimerUtils = mCountDownTimerUtils;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View arg0) {
		String imagetext = LemonGametwoConfirm.editimage.getText().toString();

		// An empty image code is rejected locally with no request.
		if (TextUtils.isEmpty(imagetext)) {
			TalsaRenMyToast.showMessage(val$context,"圖形驗證碼不得為空！");
		} else {
			TalsaRenStaticParameter.mSpinner.show();
			Bundle parameters = new Bundle();
			// Must match the code used for the captcha image and the twoLogin request.
			parameters.putString("code", "twoLcode");
			parameters.putString("img_code", imagetext);
			parameters.putString("mobile", val$mobile);
			parameters.putString("subject", "sdk二次验证");
			try {
				TalsaRenHttpUtils.asyncRequestWithoutTicket(	
						"https://login.host.example/user/sendSMSAjax", 
						parameters, 
						"POST", 
						new ResendResponseListener(this, val$context, val$mCountDownTimerUtils));
			} catch (Exception e) {
				// Handles only failures to start the request. The spinner shown above has already
				// been displayed.
				TalsaRenExceptionUtil.handle(e);
			}

		}

	}

}
