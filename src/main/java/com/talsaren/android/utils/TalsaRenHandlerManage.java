package com.talsaren.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.authorization.LemonGametwoConfirm;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.webview.purchase.TalsaRenMobileBind;

import java.util.HashMap;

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
				case 7: // after-login notice: the code names no notice source, so nothing is shown
					TalsaRenLogUtil.i(TAG, "login notice for " + TalsaRenStaticParameter.LOGIN_AUTH_USERID);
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

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}
}
