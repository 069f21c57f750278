/*
 * Asks the server to send a new SMS code. The click reads the image code from
 * LemonGametwoConfirm.editimage, refuses an empty one with a toast, and otherwise posts it with
 * the mobile number to sendSMSAjax. The timer is passed on to ResendResponseListener so the
 * cooldown starts only after the server replies with code 0.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenMyToast;

class ResendClickListener implements View.OnClickListener {
	private final Context context;
	private final String mobile;
	private final LemonGametwoConfirm.CountDownTimerUtils mCountDownTimerUtils;

	ResendClickListener(Context context, String mobile, LemonGametwoConfirm.CountDownTimerUtils mCountDownTimerUtils) {
		this.context = context;
		this.mobile = mobile;
		this.mCountDownTimerUtils = mCountDownTimerUtils;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		String imagetext = LemonGametwoConfirm.editimage.getText().toString();

		if (TextUtils.isEmpty(imagetext)) {
			TalsaRenMyToast.showMessage(context,"圖形驗證碼不得為空！");
		} else {
			// The spinner is shown here; each ResendResponseListener callback then sends what=4 to
			// TalsaRenHandler.
			TalsaRenStaticParameter.mSpinner.show();
			Bundle parameters = new Bundle();
			// Same value as the code parameter of the image URL used by
			// LemonGametwoConfirm.images.
			parameters.putString("code", "twoLcode");
			parameters.putString("img_code", imagetext);
			parameters.putString("mobile", mobile);
			parameters.putString("subject", "sdk二次验证");
			try {
				TalsaRenHttpUtils.asyncRequestWithoutTicket(	
						"https://login.host.example/user/sendSMSAjax", 
						parameters, 
						"POST", 
						new ResendResponseListener(context, mCountDownTimerUtils));
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}

		}

	}

}
