package com.talsaren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.authorization.LemonGametwoConfirm;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.webview.purchase.TalsaRenMobileBind;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates TalsaRenStaticParameter.TalsaRenHandler on the main looper. The login code sends it
 * the UI work that must not run on its network threads.
 */
public class TalsaRenHandlerManage {
	private static final String TAG = "TalsaRenHandlerManage";

	public static void TalsaRen_HandlerManage(Context context) {
		TalsaRenStaticParameter.TalsaRenHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // close a login-centre PopupWindow
					PopupWindow popup = (PopupWindow) msg.obj;
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
					break;
				case 2: // close a Dialog
					Dialog dialog = (Dialog) msg.obj;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				case 4: // close the spinner
					if (TalsaRenStaticParameter.mSpinner != null && TalsaRenStaticParameter.mSpinner.isShowing()) {
						TalsaRenStaticParameter.mSpinner.dismiss();
					}
					break;
				case 7: // after login: ask for the notice and show it
					notice((Context) msg.obj);
					break;
				case 8: // open the login centre
					TalsaRenLemonLoginCenter.lemonLoginCenter((Context) msg.obj, TalsaRen.iLemonLoginCenterListener);
					break;
				case 19: { // two-step SMS check
					HashMap<?, ?> m = (HashMap<?, ?>) msg.obj;
					LemonGametwoConfirm.lemonGametwoConfirm((Context) m.get("ctx"), str(m.get("dbtype")),
							str(m.get("type")), str(m.get("userid")), str(m.get("username")), str(m.get("usernames")),
							str(m.get("userpwd")), (Integer) m.get("code"), str(m.get("message")), str(m.get("data")),
							str(m.get("mobile")), TalsaRen.iLemonLoginCenterListener);
					break;
				}
				case 20: { // phone-bind page
					HashMap<?, ?> m = (HashMap<?, ?>) msg.obj;
					new TalsaRenMobileBind((Activity) m.get("ctx"), str(m.get("dbtype")), str(m.get("type")),
							str(m.get("userid")), str(m.get("username")), str(m.get("usernames")), str(m.get("userpwd")),
							(Integer) m.get("code"), str(m.get("message")), str(m.get("data")),
							TalsaRen.iLemonLoginCenterListener).show();
					break;
				}
				default:
					TalsaRenLogUtil.i(TAG, "unhandled message " + msg.what);
					break;
				}
			}
		};
	}

	/**
	 * Asks the SDK server for the notice of this game, language and user, off the main thread, and
	 * shows it in a dialog when there is one. No notice or no answer: nothing shows.
	 */
	private static void notice(final Context context) {
		Bundle parameters = new Bundle();
		parameters.putString("game_id", TalsaRenStaticParameter.GAME_ID);
		parameters.putString("lang", TalsaRenStaticParameter.GAME_LANG);
		parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
		parameters.putString("user_id", TalsaRenStaticParameter.LOGIN_AUTH_USERID);
		TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.NOTICE_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(int code, String msg, String data) {
				TalsaRenLogUtil.i(TAG, "login notice: " + code + " " + msg);
				try {
					final String notice = new JSONObject(data).optString("notice");
					if (code != 0 || notice.isEmpty())
						return;
					TalsaRenStaticParameter.TalsaRenHandler.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(context).setTitle(TalsaRenStaticParameter.NOTICE_LANAGE_5).setMessage(notice)
									.setPositiveButton(TalsaRenStaticParameter.NOTICE_LANAGE_2, null).show();
						}
					});
				} catch (Exception e) {
					TalsaRenLogUtil.i(TAG, "no login notice"); // the data is empty when the server holds none
				}
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				TalsaRenLogUtil.i(TAG, "login notice: " + e.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				TalsaRenLogUtil.i(TAG, "login notice: " + e.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				TalsaRenLogUtil.i(TAG, "login notice: " + e.getMessage());
			}
		});
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}
}
