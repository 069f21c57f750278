/*
 * Each tap on the register button hides the first-login popup and shows the registration popup,
 * then sets up that popup's widgets again. Both popups and rootViewRegist are static fields of
 * TalsaRenLemonLoginCenter, so they must exist before this listener fires. Popups are closed by
 * sending what 1 with the popup as obj to TalsaRenStaticParameter.TalsaRenHandler. The back button
 * rebuilds the first-login screen, and submit hands the three fields to RegistSubmitListener.
 */
package com.quavoto;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;

/**
 * 类作用：首次登录界面的注册按钮事件，打开用户注册弹出框
 */
class RegistClickListener implements View.OnClickListener {
	private final Context context;
	/**
	 * Passed on to both the back path and RegistSubmitListener, so the result of registration
	 * reaches the same listener as the first-login screen.
	 */
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

	RegistClickListener(Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		this.context = context;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}

	@Override
	public void onClick(View v) {
		//关闭初始化页面的窗口
		Message msg = new Message();
		// what 1 with a PopupWindow in obj closes that popup. sendMessage only queues the message,
		// so the first-login popup closes after this method returns, once the registration popup
		// is already shown.
		msg.what = 1;
		msg.obj = TalsaRenLemonLoginCenter.popup;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
		//显示注册窗口
		View rootViewRegist = TalsaRenLemonLoginCenter.rootViewRegist;
		TalsaRenLemonLoginCenter.popup_regist.showAtLocation(rootViewRegist, Gravity.CENTER, 0, 0);
		// Ids are looked up by name at run time, so the registration layout must define all five
		// names or the calls below have no view to act on.
		EditText edtRegistAccount = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistaccount"));
		EditText edtRegistPassword = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistpassword"));
		EditText edtRegistRePassword = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistrepassword"));
		Button registsubmit = (Button) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistsubmit"));
		Button lemonregistback = (Button) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistback"));
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, registsubmit);
		edtRegistAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));
		edtRegistPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
		edtRegistRePassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));

		// Both listeners are set again on every tap and replace the earlier ones, because the
		// widgets belong to the shared static registration view.
		lemonregistback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭注册窗口，回到首次登录界面
				Message msg = new Message();
				msg.what = 1;
				msg.obj = TalsaRenLemonLoginCenter.popup_regist;
				TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
				// The back button builds the first-login screen again rather than reshowing the
				// popup that onClick closed.
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
			}
		});
		registsubmit.setOnClickListener(new RegistSubmitListener(edtRegistAccount, edtRegistPassword, edtRegistRePassword, context, lemonloginCenterListener));
	}
}
