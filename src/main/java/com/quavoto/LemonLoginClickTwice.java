/*
 * Adds no behaviour of its own; the constructor passes context, popup and login-center listener
 * straight to the superclass.
 */
package com.quavoto;

import android.content.Context;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;

/**
 * 账号登录按钮的点击事件：登录请求及其回调都在 SavedAccountLoginClickListener 中
 */
class LemonLoginClickTwice extends SavedAccountLoginClickListener {
	LemonLoginClickTwice(Context context, PopupWindow popupLogin, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		super(context, popupLogin, lemonloginCenterListener);
	}
}
