/*
 * A short-lived Activity. onCreate opens the system account chooser, limited to Google accounts.
 * onActivityResult takes the chosen account, fetches a token for SCOPE on a worker thread and
 * passes it to googlePlusAutoRegister, with the account name given twice. The login result goes to
 * TalsaRenLemonLoginCenter's static listener.
 */
package com.quavoto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpRequest;

/**
 * Google 登录：让玩家选择设备上的 Google 账号，取得其 token 后用 googlePlusAutoRegister 向服务器自动注册并登录。
 * 之后的对话框都显示在游戏的 Activity（TalsaRen.LM_ctx）上，本 Activity 随即关闭。
 */
public class TalsaRenLemonBtnGoogle extends Activity {
	private static final String TAG = "TalsaRenLemonBtnGoogle";
	/**
	 * onActivityResult checks for this code. Any other request code, or a chooser closed without a
	 * pick, just finishes the activity.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1;
	static final String SCOPE = "oauth2:profile email";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the allowed account types are set. No account is preselected and all Google
		// accounts on the device are listed.
		Intent intent = AccountManager.newChooseAccountIntent(null, null,
				new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_ACCOUNT && resultCode == RESULT_OK) {
			final Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
					data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
			// The token call uses the application context because this activity is finished right
			// after the thread starts.
			final Context appContext = getApplicationContext();
			TalsaRenLogUtil.i(TAG, "google account:" + account.name);
			// 取 token 是阻塞调用，不能在主线程
			new Thread() {
				@Override
				public void run() {
					try {
						String token = GoogleAuthUtil.getToken(appContext, account, SCOPE);
						TalsaRenLemonGoogleHttpRequest.googlePlusAutoRegister(TalsaRen.LM_ctx, account.name, account.name, token,
								TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
					} catch (Exception e) {
						// A failure is only logged and shown as a toast on the game activity. No
						// retry is made.
						TalsaRenExceptionUtil.handle(e);
						TalsaRenMyToast.showMessage(TalsaRen.LM_ctx, e.getMessage());
					}
				}
			}.start();
		}
		// finish runs for every result, so the activity closes even while the token thread is
		// still running. That thread uses only appContext and TalsaRen.LM_ctx.
		finish();
	}
}
