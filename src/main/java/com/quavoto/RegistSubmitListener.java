/*
 * Checks the three registration fields when the submit button is clicked, then sends the account,
 * password, and device and game identifiers from TalsaRenStaticParameter to the registration URL
 * through TalsaRenHttpUtils.asyncRequest. The reply arrives through an anonymous
 * TalsaRen.IRequestListener. On code 0 it records the registration action, posts handler messages
 * 1, 7 and 20, stores the user id, sign token and raw data in shared static fields, and fires the
 * registration and login events. A non-zero code shows the server message as a toast. Network
 * exceptions go to the login center listener with codes -2, -3 or -4, one code per exception type.
 */
package com.quavoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类作用：用户注册弹出框，注册完成后的提交按钮事件
 */
class RegistSubmitListener implements android.view.View.OnClickListener {
    /**
     * The widgets themselves are kept and read on each click, so the current text is used, not a
     * copy taken when the listener was built.
     */
    private final EditText edtRegistAccount;
    private final EditText edtRegistRePassword;
    private final EditText edtRegistPassword;
    private Context context;
    /**
     * Used only by the three exception callbacks. The success and server-error paths in onComplete
     * never call it.
     */
    private TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    /**
     * Stores references only and reads nothing from the fields. The exception callbacks call the
     * listener without a null check, so a null listener would throw there.
     */
    RegistSubmitListener(EditText edtRegistAccount, EditText edtRegistPassword,
                         EditText edtRegistRePassword,Context context,
                         TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
        this.edtRegistAccount = edtRegistAccount;
        this.edtRegistPassword = edtRegistPassword;
        this.edtRegistRePassword = edtRegistRePassword;
        this.context = context;
        this.lemonloginCenterListener = lemonloginCenterListener;
    }

    @Override
    public void onClick(View v) {
        // Every value is trimmed, the password included. A field holding only spaces therefore
        // counts as empty in the check below.
        final String RegistAccount = edtRegistAccount.getText().toString().trim();
        final String Registpwd = edtRegistPassword.getText().toString().trim();
        final String RegistRepwd = edtRegistRePassword.getText().toString().trim();

        // Any empty field stops the submit here with a toast, and no request is sent.
        if (TextUtils.isEmpty(RegistAccount) || TextUtils.isEmpty(Registpwd) || TextUtils.isEmpty(RegistRepwd)) {
            //请输入注册账号信息
            TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
            // The short log values 11, 22 and 33 mark which of the three validation checks stopped
            // the submit.
            Log.i("tags", "11");
        } else {
            // The email-format check applies to every GAME_ID except the two listed. For those
            // two, any non-empty account name goes straight on to the password comparison.
            if ((!TalsaRenStaticParameter.GAME_ID.equals("320006")) && (!TalsaRenStaticParameter.GAME_ID.equals("320011"))) {
                if (TalsaRenUtil.isEmail(RegistAccount) == false) {
                    //账号必须输入Email地址
                    TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
                    Log.i("tags", "22");
                    Log.i("tags", TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
                    // Returns early, so neither the password comparison nor the request runs.
                    return;
                }
            }
            // Compares the trimmed strings, so "abc " and "abc" count as the same password.
            if (!Registpwd.equals(RegistRepwd)) {
                //两次输入的密码不一致
                TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
                Log.i("tags", "33");
            } else {
                //显示进度条
                TalsaRenStaticParameter.mSpinner.show();

                // Parameters handed to asyncRequest with method POST. The key names are the field
                // names sent to the registration URL.
                Bundle parameters = new Bundle();
                parameters.putString("username", RegistAccount);
                parameters.putString("password", Registpwd);

                // UUID is sent as udid when set. When it is null, the local MAC address from
                // TalsaRenUtil is sent instead.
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
                // Fixed client version string sent with every registration.
                parameters.putString("v", "Android2.1.0");

                parameters.putString("field_expand_type", "ttime");
                // The outcome comes back through one of the four callbacks below. onClick does
                // nothing after this call.
                TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_REGIST_URL, parameters,"POST", new TalsaRen.IRequestListener() {

                            @Override
                            public void onComplete(int code,final String message,final String data) {
                                // Message 4 is posted first on every callback path, before any
                                // branch on the result code.
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);

                                // A non-zero code only shows the server's message as a toast. The
                                // login center listener is not told.
                                if (code != 0) {
                                    TalsaRenMyToast.showMessage(context, message);
                                }
                                //如果注册成功则返回0
                                if (code == 0) {

                                    // Records the registration action for GAME_ID and UNION_ID
                                    // before any popup message is posted.
                                    TalsaRenAdstrack.get_adsTrack(context,
                                            TalsaRenStaticParameter.GAME_ID,
                                            TalsaRenStaticParameter.UNION_ID,
                                            TalsaRenStaticParameter.ActionNameRegist);

                                    //关闭初始化注册页面的窗口
                                    Message msg = new Message();
                                    msg.what = 1;
                                    // Message 1 carries popup_regist as its object, so it targets
                                    // the registration window and not the main login popup.
                                    msg.obj = TalsaRenLemonLoginCenter.popup_regist;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
                                    Message msg2 = new Message();
                                    // Message 7 carries the Context. It is sent whether or not the
                                    // JSON below parses.
                                    msg2.what = 7;
                                    msg2.obj = context;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg2);

                                    //如果注册成功直接进行账号登录
                                    try {
                                        // getString throws if user_id or sign is missing. That
                                        // jumps to the catch, skipping the stored credentials,
                                        // both events and message 20.
                                        JSONObject jsonObject = TalsaRenUtil.parseJson(data);
                                        String userid = jsonObject.getString("user_id");
                                        String token = jsonObject.getString("sign");

                                        // Shared static login state, set only after both user_id
                                        // and sign have been read.
                                        TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
                                        TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
                                        TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("userid", userid);

                                        // Both events receive the same map, which holds only the
                                        // user id.
                                        TalsaRen.AfEvent(context, "lemon_Regist", map);
                                        TalsaRen.AfEvent(context, "lemon_login", map);

                                        Message msgs = new Message();
                                        // Message 20 hands the whole login record to the handler:
                                        // the account under both username and usernames, the
                                        // password, the reply fields, and type "regist" marking
                                        // where it came from.
                                        msgs.what = 20;
                                        HashMap<String, Object> m = new HashMap<String, Object>();
                                        m.put("userid", userid);
                                        m.put("dbtype", "lemon");
                                        m.put("username", RegistAccount);
                                        m.put("usernames", RegistAccount);
                                        m.put("userpwd", Registpwd);
                                        // code is always 0 in this branch.
                                        m.put("code", code);
                                        m.put("message", message);
                                        m.put("data", data);
                                        m.put("type", "regist");
                                        // The Context travels inside the map, so the handler takes
                                        // it from the message rather than from this listener.
                                        m.put("ctx", context);

                                        msgs.obj = m;
                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);

                                    } catch (Exception e) {
                                        // On a parse failure, message 4 is posted a second time
                                        // and the error is only logged. The user gets no toast,
                                        // and adLogin after the catch still runs.
                                        Message pd_msg2 = new Message();
                                        pd_msg2.what = 4;
                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg2);
                                        TalsaRenUtil.logd("TalsaRenLemonLoginCenterFirst", ":Parse Json error:" + e.getMessage());
                                    }

                                    //大数据
                                    TalsaRenADSetting.adLogin(context);
                                }
                            }

                            @Override
                            public void onIOException(IOException e) {
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                // An IO failure reports -2 with the exception text and an empty
                                // data string. The two callbacks below do the same with -3 for a
                                // missing file and -4 for a malformed URL.
                                lemonloginCenterListener.onComplete("regist", -2, e.getMessage(), "");
                            }

                            @Override
                            public void onFileNotFoundException(FileNotFoundException e) {
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                lemonloginCenterListener.onComplete("regist", -3, e.getMessage(), "");
                            }

                            @Override
                            public void onMalformedURLException(MalformedURLException e) {
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                lemonloginCenterListener.onComplete("regist", -4, e.getMessage(), "");
                            }
                        }
                );
            }
        }
    }
}
