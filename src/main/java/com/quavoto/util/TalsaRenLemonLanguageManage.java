/*
 * Gives the login screens their texts, choosing each by one exact check of
 * TalsaRenStaticParameter.USER_LANG. Button methods set the text on the given button themselves,
 * while hint and message methods return the string for the caller to place. The language is read
 * again on every call, so a change of USER_LANG shows on the next call with nothing to reload.
 */
package com.quavoto.util;

import android.content.Context;
import android.widget.Button;

import com.talsaren.android.TalsaRenStaticParameter;

/**
 * Texts of the login screens in the user's language (TalsaRenStaticParameter.USER_LANG). The
 * screens exist only for "zh-tw5", whose texts are Vietnamese like the rest of the SDK's zh-tw5
 * texts; any other language gets English. Texts the SDK already holds in NOTICE_LANAGE_* are
 * taken from there.
 */
public class TalsaRenLemonLanguageManage {

	/**
	 * Calls equals on the constant, so a null USER_LANG picks the second text instead of throwing;
	 * the match is exact, so a value such as "zh-TW5" also gets the second text.
	 */
	private static String text(String zhtw5, String other) {
		return "zh-tw5".equals(TalsaRenStaticParameter.USER_LANG) ? zhtw5 : other;
	}

	// ---------------------------------------- buttons ----------------------------------------

	public static void TalsaRenLanguageManageFastLogin(Context context, Button button) {
		// This changes a View, so like the other button methods it must be called on the UI
		// thread.
		button.setText(text("Chơi ngay", "Quick login"));
	}

	public static void TalsaRenLanguageManageLogin(Context context, Button button) {
		button.setText(text("Đăng nhập", "Login"));
	}

	public static void TalsaRenLanguageManageRegist(Context context, Button button) {
		button.setText(text("Đăng ký", "Register"));
	}

	public static void TalsaRenLanguageManageBindAccount(Context context, Button button) {
		button.setText(text("Liên kết tài khoản", "Bind account"));
	}

	public static void TalsaRenLanguageManageSubmit(Context context, Button button) {
		button.setText(text("Xác nhận", "Submit"));
	}

	// ---------------------------------------- hints ----------------------------------------

	public static String TalsaRenLanguageManageInputName(Context context) {
		return text("Nhập tài khoản (email)", "Account (e-mail)");
	}

	public static String TalsaRenLanguageManageInputPwd(Context context) {
		return text("Nhập mật khẩu", "Password");
	}

	public static String TalsaRenLanguageManageInputRePwd(Context context) {
		return text("Nhập lại mật khẩu", "Repeat password");
	}

	// ---------------------------------------- messages ----------------------------------------

	public static String TalsaRenLanguageManageAccountIsNull(Context context) {
		return text("Vui lòng nhập tài khoản và mật khẩu", "Please enter the account and password");
	}

	public static String TalsaRenLanguageManageAccountIsNotEmail(Context context) {
		return text("Tài khoản phải là địa chỉ email", "The account must be an e-mail address");
	}

	public static String TalsaRenLanguageManageAccountPwdIsNotSame(Context context) {
		return text("Hai mật khẩu không giống nhau", "The two passwords differ");
	}

	public static String TalsaRenLanguageOtherAccountLogin(Context context) {
		// There is no choice through text() here: the result is the value NOTICE_LANAGE_13 holds
		// at call time, in whatever language that is.
		return TalsaRenStaticParameter.NOTICE_LANAGE_13;
	}

	// ---------------------------------------- account notice after a version update ----------------------------------------

	public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context context) {
		// The login notice dialog in TalsaRenHandlerManage uses this same field as its title, so
		// both show the same text.
		return TalsaRenStaticParameter.NOTICE_LANAGE_5;
	}

	public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context context) {
		return text("Phiên bản mới: vui lòng đăng nhập lại bằng Facebook", "New version: please log in with Facebook again");
	}

	public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context context) {
		return text("Phiên bản mới: vui lòng đăng nhập lại bằng Sina", "New version: please log in with Sina again");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context context) {
		// NOTICE_LANAGE_2 is also the button text of the login notice dialog.
		return TalsaRenStaticParameter.NOTICE_LANAGE_2;
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context context) {
		return TalsaRenStaticParameter.NOTICE_LANAGE_3;
	}
}
