/*
 * Submits the second login check. On click it reads the image code and SMS code from
 * LemonGametwoConfirm's static fields and shows a toast if either is empty. Otherwise it posts
 * both codes with the device id, user id and mobile to twoLogin. The login data held in its fields
 * is not sent; it passes unchanged to VerifyResponseListener, which uses it once the server
 * answers.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenMyToast;

class VerifyClickListener implements View.OnClickListener {
	private final Context context;
	private final String mobile;
	private final String dbtype;
	private final String userid;
	private final String username;
	private final String usernames;
	private final String userpwd;
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
	private final String type;
	private final int code;
	private final String data;

	VerifyClickListener(Context context, String mobile, String dbtype, String userid, String username, String usernames, String userpwd, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener, String type, int code, String data) {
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

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		String imagetext = LemonGametwoConfirm.editimage.getText().toString();
		String msmedits = LemonGametwoConfirm.msmedit.getText().toString();
		// Only the lengths are logged, not the codes themselves.
		Log.i(LemonGametwoConfirm.TAG, imagetext.length() + "..." + msmedits.length());

		// TextUtils.isEmpty treats a null or zero-length string as empty, so input made only of
		// whitespace passes.
		if (!TextUtils.isEmpty(imagetext) && !TextUtils.isEmpty(msmedits)) {

			// 验证验证码
			TalsaRenStaticParameter.mSpinner.show();
			Bundle parameters = new Bundle();
			parameters.putString("img_code", imagetext);
			parameters.putString("m_code", msmedits);
			// 设备唯一id
			parameters.putString("safe_code", TalsaRenStaticParameter.UUID);

			parameters.putString("code", "twoLcode");
			// user_id comes from the static LOGIN_AUTH_USERID, not from the userid field.
			parameters.putString("user_id", TalsaRenStaticParameter.LOGIN_AUTH_USERID);
			parameters.putString("mobile", mobile);

			try {
				// mobile goes only into the request; the response listener gets the other fields.
				TalsaRenHttpUtils.asyncRequestWithoutTicket(	
						"https://login.host.example/user/twoLogin", 
						parameters, "POST", 
						new VerifyResponseListener(
						context, dbtype, userid, 
						username, usernames, 
						userpwd, lemonloginCenterListener, 
						type, code,data));
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}

		} else {
			TalsaRenMyToast.showMessage(context, "短信驗證碼與圖形驗證碼不得為空！");
		}

	}

}
