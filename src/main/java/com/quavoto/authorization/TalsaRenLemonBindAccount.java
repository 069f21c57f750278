/*
 * Each call inflates a new popup from the registration layout and shows it centred, with the soft
 * keyboard panning it. It localises the button text and hints, then wires back and submit.
 * popup_bind is overwritten each time, so only the newest bind popup can be reached through it.
 * The db_* fields are shared state that this method neither reads nor writes.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;

/**
 * 绑定账号界面：把游客、Facebook、Google 账号绑定到邮箱账号。提交事件在 TalsaRenLemonBindAccountClickListener 中，
 * 它把当前账号读入这里的 db_* 字段，成功后关闭 popup_bind。
 */
public class TalsaRenLemonBindAccount {
	/**
	 * Nothing in this class assigns or clears these fields, so each keeps the last value stored
	 * until it is overwritten.
	 */
	static String db_type;
	static String db_nick;
	static String db_name;
	static String db_pwd;
	static String db_userid;
	static PopupWindow popup_bind;

	public static void TalsaRenLemonBindAccount(final Context context, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The registration layout is reused, so the ids below are the registration ones. Only the
		// submit text and the submit listener make it a bind screen.
		View rootViewBind = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_regist"), null);
		// focusable true lets the fields take keyboard input.
		popup_bind = new PopupWindow(rootViewBind, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup_bind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_bind.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_bind.showAtLocation(rootViewBind, Gravity.CENTER, 0, 0);

		EditText edtAccount = (EditText) rootViewBind.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistaccount"));
		EditText edtPassword = (EditText) rootViewBind.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistpassword"));
		EditText reedtPassword = (EditText) rootViewBind.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistrepassword"));
		Button bindsubmit = (Button) rootViewBind.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistsubmit"));
		Button bindback = (Button) rootViewBind.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistback"));
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, bindsubmit);
		edtAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));
		edtPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
		reedtPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));

		bindback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭绑定界面，回到账号选择界面
				Message msg = new Message();
				msg.what = 1;
				msg.obj = popup_bind;
				TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
				// Back returns by reshowing TalsaRenLemonLoginCenterTwice.dialog, so that dialog
				// must already be created when this popup opens.
				TalsaRenLemonLoginCenterTwice.dialog.show();
			}
		});
		// The three fields and the caller's listener are handed to the submit listener as they
		// are. This method keeps no reference to them.
		bindsubmit.setOnClickListener(new TalsaRenLemonBindAccountClickListener(edtAccount, edtPassword, reedtPassword, context, lemonloginCenterListener));
	}
}
