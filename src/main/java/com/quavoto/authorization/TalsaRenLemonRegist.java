/*
 * Shows a registration popup, checks the account and password fields, and posts a sign-up request
 * over HTTP. The result is handled in an async callback that saves the returned credentials to
 * shared static fields and the local database. All UI steps after the form go through Message
 * objects posted to the shared TalsaRenStaticParameter.TalsaRenHandler. Every outcome, success or
 * any of the three exception types, is reported to the caller's listener with the tag "regist".
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only the static entry point; it has no instance state.
 */
public class TalsaRenLemonRegist {
    private static final String TAG = "TalsaRenLemonLoginCenterRegist";
    /**
     * A static method that shares the class name, not a constructor; it must run where views can
     * be inflated and shown. The form's views are local and assigned once, so the click listeners
     * can capture them. The listener passed in must not be null, because every request outcome
     * calls it.
     */
    public static void TalsaRenLemonRegist(final Context context,final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener){
        EditText edtRegistAccount ;
        EditText edtRegistPassword ;
        EditText edtRegistRePassword;
        Button registsubmit;
        ImageView root1_logo;
        Button lemonregistback;
        View rootViewRegist = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is looked up by resource name at runtime, so the names used here and below
        // must exist in the host app's resources.
        rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context,"com_funapps_skinlayout_regist"), null);
        //创建弹出窗口
        final PopupWindow popup_regist = new PopupWindow(rootViewRegist, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popup_regist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popup_regist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //更改初始页面
        Message msg = new Message();
        // A message with what 2 carries the shared dialog to the handler before the popup is
        // shown; the log line records which dialog instance is sent.
        msg.what = 2;
        msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
        TalsaRenLogUtil.i("Dialog","dismiss:"+TalsaRenLemonLoginCenterTwice.dialog);
        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
        //显示窗口
        popup_regist.showAtLocation(rootViewRegist, Gravity.CENTER, 0, 0);
        // Each view id is resolved by name, and the casts assume the layout declares these exact
        // widget types.
        edtRegistAccount = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistaccount"));
        edtRegistPassword = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistpassword"));
        edtRegistRePassword = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistrepassword"));
        registsubmit = (Button) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistsubmit"));
        lemonregistback = (Button) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistback"));
        root1_logo = (ImageView)rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context,"root1_logo"));
        // The logo is replaced only when GAME_ID matches neither listed value and GAME_LANG is
        // exactly "zh-tw5"; otherwise the layout's default stays.
        if (!TalsaRenStaticParameter.GAME_ID.equals("320018")
                && !TalsaRenStaticParameter.GAME_ID.equals("320019")) {
            TalsaRenLogUtil.i(TAG, "进入登录选择logo");
            if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")) {
                root1_logo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_funapps__headimage"));
            }
        }
        // Button text and field hints come from the language helper, so they follow the current
        // language setting.
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context,registsubmit);
        edtRegistAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));
        edtRegistPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
        edtRegistRePassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));

        edtRegistAccount.getText().toString();
        edtRegistPassword.getText().toString();
        edtRegistRePassword.getText().toString();

        // Going back posts what 1 with this popup to the handler, then shows the shared dialog
        // again directly.
        lemonregistback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = popup_regist;
                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
                TalsaRenLemonLoginCenterTwice.dialog.show();
            }
        });
        registsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, not at setup, so they hold what the user
                // typed.
                String RegistAccount = edtRegistAccount.getText().toString();
                String Registpwd = edtRegistPassword.getText().toString();
                String RegistRepwd= edtRegistRePassword.getText().toString();
                // Checks run in a fixed order and the first failure shows a toast and stops. For
                // example, account "abc" with matching passwords fails at the email check unless
                // GAME_ID is one of the two exempt values.
                if (TextUtils.isEmpty(RegistAccount) || TextUtils.isEmpty(Registpwd) || TextUtils.isEmpty(RegistRepwd)) {
                    TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
                } else if (!(TalsaRenStaticParameter.GAME_ID.equals("320006") || TalsaRenStaticParameter.GAME_ID.equals("320011")) && (!TalsaRenUtil.isEmail(RegistAccount))) {
                    /**除320006、320011外，注册账号需为邮箱*/
                    TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
                } else if (!Registpwd.equals(RegistRepwd)) {
                    // Password and confirmation are compared exactly, with case mattering and no
                    // trimming.
                    TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
                } else {
                    // The shared spinner is shown here and is expected to be closed by the what 4
                    // message sent on every request outcome.
                    TalsaRenStaticParameter.mSpinner.show();

                    Bundle parameters = new Bundle();
                    parameters.putString("username", RegistAccount);
                    parameters.putString("password", Registpwd);
                    // When no UUID is stored, the device's local MAC address is sent as "udid" in
                    // its place.
                    if (TalsaRenStaticParameter.UUID != null) {
                        parameters.putString("udid", TalsaRenStaticParameter.UUID);
                    } else {
                        parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                    }
                    parameters.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
                    parameters.putString("product_id", TalsaRenStaticParameter.GAME_ID);
                    parameters.putString("union_id", TalsaRenStaticParameter.UNION_ID);
                    parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
                    parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);
                    parameters.putString("v", "Android2.1.0");
                    parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
                    parameters.putString("field_expand_type", "ttime");
                    // The request runs asynchronously, so this click handler returns at once and
                    // all further work happens in the listener.
                    TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_REGIST_URL, parameters, "POST",
                            new TalsaRen.IRequestListener() {
                                @Override
                                public void onComplete(int errorCode, String errorMessage, String response) {
                                    // The what 4 message goes out first on success and on error
                                    // alike.
                                    Message pd_msg = new Message();
                                    pd_msg.what = 4;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                    // On failure the server's message is shown as a toast, and
                                    // control skips to the listener call at the end.
                                    if(errorCode!=0){
                                        TalsaRenMyToast.showMessage(context,errorMessage);
                                    }
                                    if (errorCode == 0){
                                        // On success the registration is tracked, then the popup
                                        // is sent with what 1 and the context with what 7 to the
                                        // handler.
                                        TalsaRenAdstrack.get_adsTrack(context,TalsaRenStaticParameter.GAME_ID,TalsaRenStaticParameter.UNION_ID,TalsaRenStaticParameter.ActionNameRegist);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = popup_regist;
                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
                                        //===============跳到公告页面===================
                                        Message notice_msg = new Message();
                                        notice_msg.what = 7;
                                        notice_msg.obj = context;
                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(notice_msg);
                                        try{
                                            // If "user_id" or "sign" is missing, getString throws
                                            // and the rest of this block is skipped. The auth
                                            // fields, the event and the database writes then keep
                                            // their old state.
                                            JSONObject jsonObject =  TalsaRenUtil.parseJson(response);
                                            String user_id = jsonObject.getString("user_id");
                                            String sign = jsonObject.getString("sign");
                                            // The auth fields hold the newest registration
                                            // globally, and the full raw response is kept as
                                            // LOGIN_AUTH_DATA.
                                            TalsaRenStaticParameter.LOGIN_AUTH_USERID = user_id;
                                            TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = sign;
                                            TalsaRenStaticParameter.LOGIN_AUTH_DATA = response;
                                            //=================================AppsFlyer 注册成功注册====================================================
                                            Map<String, Object> eventValue = new HashMap<String, Object>();
                                            eventValue.put("userid",user_id);
                                            // The event "lemon_Regist" is logged with the new user
                                            // id as its one value.
                                            TalsaRen.AfEvent(context, "lemon_Regist", eventValue);

                                            //用户协议
                                            //判断是不是显示用户协议弹窗，并且查看用户同意用户协议情况
                                            boolean UserAgreebool;
                                            final String UserId = user_id;
                                            UserAgreebool = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context,UserId);
                                            TalsaRenLogUtil.i(TAG,"当前用户的userId："+UserId);
                                            TalsaRenLogUtil.i(TAG,"当前用户的UserAgree："+UserAgreebool);
                                            // The agreement notice appears only if this user id
                                            // has no stored agreement flag and the
                                            // show-after-login switch is on.
                                            if(!UserAgreebool&& TalsaRenUserAgreeShow.useragree_showin_loginafter){
                                                //用户协议
                                                TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context,UserId);
                                            }

                                            // Writes branch on isHaveLemonColumn. It inserts when
                                            // the user id check is true. Otherwise it updates only
                                            // when the account check is false, so if that check is
                                            // true nothing is written here.
                                            if (TalsaRenStaticParameter.db.isHaveLemonColumn(UserId)) {
                                                TalsaRenStaticParameter.db.insert_lemonaccount_pwd("lemon",RegistAccount,RegistAccount,Registpwd,UserId);
                                            } else {
                                                if (!TalsaRenStaticParameter.db.isHaveLemonColumn(RegistAccount)) {
                                                    TalsaRenStaticParameter.db.updateLemonData("lemon",RegistAccount,RegistAccount,Registpwd,UserId);
                                                }
                                            }
                                            // The second table gets an insert when its count is
                                            // zero and an update otherwise.
                                            if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0){
                                                TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("lemon",RegistAccount,RegistAccount,Registpwd,UserId);
                                            }else{
                                                TalsaRenStaticParameter.db.updateLemonDataTwice("lemon",RegistAccount,RegistAccount,Registpwd,UserId);
                                            }
                                        }catch (Exception e){
                                            // Any exception in the block, from JSON parsing or the
                                            // database, sends another what 4 and is only logged,
                                            // so registration still counts as done.
                                            Message exception_msg = new Message();
                                            exception_msg.what = 4;
                                            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                            TalsaRenUtil.logd(TAG,":Parse Json error:"+e.getMessage());
                                        }
                                        // adLogin runs on every success, whether or not parsing
                                        // worked.
                                        TalsaRenADSetting.adLogin(context);
                                    }
                                    // The listener gets the server's raw code, message and
                                    // response on both success and failure.
                                    lemonloginCenterListener.onComplete("regist",errorCode, errorMessage, response);
                                }

                                @Override
                                public void onIOException(IOException e) {
                                    // Exception callbacks map to fixed codes: IOException gives
                                    // -2, FileNotFoundException -3 and MalformedURLException -4.
                                    // Each sends an empty response. None of them shows a toast or
                                    // closes the popup, so the form stays open.
                                    Message exception_msg = new Message();
                                    exception_msg.what = 4;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                    lemonloginCenterListener.onComplete("regist",-2, e.getMessage(), "");
                                }

                                @Override
                                public void onFileNotFoundException(
                                        FileNotFoundException e) {
                                    Message exception_msg = new Message();
                                    exception_msg.what = 4;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                    lemonloginCenterListener.onComplete("regist",-3, e.getMessage(), "");
                                }

                                @Override
                                public void onMalformedURLException(
                                        MalformedURLException e) {
                                    Message exception_msg = new Message();
                                    exception_msg.what = 4;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                    lemonloginCenterListener.onComplete("regist",-4, e.getMessage(), "");
                                }
                            });
                }
            }

        });
    }
}
