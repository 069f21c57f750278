/*
 * Processes the server reply to a login for a saved Google account. It posts UI messages to the
 * shared TalsaRenHandler, saves credentials and tells the login-center listener the result with
 * type "googleplus". Message 4 goes out first for every reply, and nonzero codes add a toast and
 * are forwarded unchanged. On code 0, messages 2 and 7 follow and the JSON payload fills the
 * static LOGIN_AUTH_* fields. need_bind then decides the rest: 0 checks mobile and twoConfirm to
 * choose message 20, message 19 or Datastorage, while other values write both account tables and
 * report success.
 */
package com.quavoto;

import android.content.Context;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answer to the login request of a saved "googlesg" account.
 */
class GoogleSgLoginRequestListener implements TalsaRen.IRequestListener {

    /**
     * Called with type "googleplus"; the paths that post message 19 or 20 leave it uncalled here.
     */
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
    /**
     * Passed to toasts, preferences, analytics and Datastorage, and carried by message 7 and the
     * "ctx" entries of the login maps.
     */
    private final Context context;

    GoogleSgLoginRequestListener(Context context,
            TalsaRen.ILemonLoginCenterListener listener) {
        this.context = context;
        this.lemonloginCenterListener = listener;
    }

    /**
     * Code and message are logged as received; data is parsed only when code is 0 and otherwise
     * forwarded untouched.
     */
    public void onComplete(int code, String message, String data) {
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "code:" + code);
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "msg:" + message);
        // the response carries the session sign, so only its size is logged
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "data length:" + (data == null ? 0 : data.length()));

        // Sent before the code is examined, so success and failure both post it; a processing
        // error posts it a second time from the catch.
        Message pd_msg = new Message();
        pd_msg.what = 4;
        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);

        if (code != 0) {
            TalsaRenMyToast.showMessage(context, message);
        }
        if (code == 0) {
            // Messages 2 (with the shared dialog) and 7 (with this context) precede parsing, so an
            // invalid payload still triggers both.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);

            Message noticeMsg = new Message();
            noticeMsg.what = 7;
            noticeMsg.obj = context;
            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
            try {
                // user_id, sign and need_bind must be present with usable types; getString or
                // getInt otherwise throws into the catch, which reports -1.
                JSONObject json_data = new JSONObject(data);

                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                int need_bind_str = json_data.getInt("need_bind");

                // Stored before any branch, so a later missing key still leaves this login's id,
                // sign and payload in the statics.
                TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
                TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
                TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;

                boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid);
                TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "当前用户的userId：" + userid);
                TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "当前用户的UserAgree：" + flag);
                // Shown only when the saved agreement flag for this userid is false and the
                // show-after-login switch is on, and before the need_bind branch, so both branches
                // can show it.
                if (!flag && TalsaRenUserAgreeShow.useragree_showin_loginafter) {
                    TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
                }
                if (need_bind_str == 0) {

                    // user_name is read before the lemon_login event, so a payload without it
                    // reaches the catch with no event sent; a missing mobile or twoConfirm still
                    // sends the event first.
                    String user_name = json_data.getString("user_name");

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userid", userid);
                    TalsaRen.AfEvent(context, "lemon_login", map);

                    String mobile = json_data.getString("mobile");
                    String twoConfirm = json_data.getString("twoConfirm");

                    // The no-mobile case is tested first: Java null, the text "null" or an empty
                    // string posts message 20 and makes no listener call.
                    if (mobile == null || mobile.equals("null") || mobile.equals("")) {
                        Message msgs = new Message();
                        msgs.what = 20;
                        // Carries dbtype "googlesg", payload user_name, saved person_name and
                        // person_pwd, the reply's code, message and raw data, type "googleplus"
                        // and this context, but no mobile.
                        HashMap<String, Object> loginMap = new HashMap<String, Object>();
                        loginMap.put("dbtype", "googlesg");
                        loginMap.put("userid", userid);
                        loginMap.put("username", user_name);
                        loginMap.put("usernames", TalsaRenLemonLoginCenterTwice.person_name);
                        loginMap.put("userpwd", TalsaRenLemonLoginCenterTwice.person_pwd);
                        loginMap.put("code", code);
                        loginMap.put("message", message);
                        loginMap.put("data", data);
                        loginMap.put("type", "googleplus");
                        loginMap.put("ctx", context);
                        msgs.obj = loginMap;
                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
                    } else if (twoConfirm != null || !twoConfirm.equals("")) {
                        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录5");
                        // Example: mobile present and twoConfirm "1" posts message 19, whose map
                        // adds the mobile to the same keys used for message 20.
                        if (twoConfirm.equals("1")) {
                            Message msgs = new Message();
                            msgs.what = 19;
                            HashMap<String, Object> loginMaps = new HashMap<String, Object>();
                            loginMaps.put("dbtype", "googlesg");
                            loginMaps.put("userid", userid);
                            loginMaps.put("username", user_name);
                            loginMaps.put("usernames", TalsaRenLemonLoginCenterTwice.person_name);
                            loginMaps.put("userpwd", TalsaRenLemonLoginCenterTwice.person_pwd);
                            loginMaps.put("code", code);
                            loginMaps.put("message", message);
                            loginMaps.put("data", data);
                            loginMaps.put("type", "googleplus");
                            loginMaps.put("mobile", mobile);
                            loginMaps.put("ctx", context);
                            msgs.obj = loginMaps;
                            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
                        } else if (!twoConfirm.equals("1")) {
                            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录7");
                            TalsaRenLemonLogin.Datastorage(context, "googlesg", userid, user_name,
                                    TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd);
                            lemonloginCenterListener.onComplete("googleplus", code, message, data);
                        }
                    }

                } else {
                    // A nonzero need_bind sends gg_login instead and never reads user_name, mobile
                    // or twoConfirm.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userid", userid);
                    TalsaRen.AfEvent(context, "gg_login", map);

                    // When isHaveLemonColumn returns true the insert call runs, otherwise the
                    // update; both get "googleplus", person_nick, person_name, person_pwd and the
                    // userid.
                    if (TalsaRenStaticParameter.db.isHaveLemonColumn(userid)) {
                        TalsaRenStaticParameter.db.insert_lemonaccount_pwd("googleplus", TalsaRenLemonLoginCenterTwice.person_nick,
                                TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                    } else if (!TalsaRenStaticParameter.db.isHaveLemonColumn(userid)) {
                        TalsaRenStaticParameter.db.updateLemonData("googleplus", TalsaRenLemonLoginCenterTwice.person_nick,
                                TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                    }
                    // Inserts only while count_lemonaccountTwice reports 0; after the first row
                    // exists, each later login goes through updateLemonDataTwice.
                    if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0) {
                        TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice(
                                "googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name,
                                TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                    } else {
                        TalsaRenStaticParameter.db.updateLemonDataTwice(
                                "googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name,
                                TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                    }

                    // Reached only after both table writes succeed; a throwing database call sends
                    // control to the catch and -1.
                    lemonloginCenterListener.onComplete("googleplus", code, message, data);
                }
            } catch (Exception e) {
                // Posts message 4 again, hands the exception to TalsaRenExceptionUtil and reports
                // -1 with the exception text and empty data.
                Message exception_msg = new Message();
                exception_msg.what = 4;
                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                TalsaRenExceptionUtil.handle(e);
                lemonloginCenterListener.onComplete("googleplus", -1, e.getMessage(), "");
            }
            // Called for every zero code once the try ends, whether processing succeeded or -1 was
            // just reported.
            TalsaRenADSetting.adLogin(context);
        } else {
            // A failed login passes the server's own code, message and data through.
            lemonloginCenterListener.onComplete("googleplus", code, message, data);
        }
    }

    /**
     * Transport failures each post message 4 and report empty data; an IOException maps to -2.
     */
    public void onIOException(IOException ex) {

        Message exception_msg = new Message();
        exception_msg.what = 4;
        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);

        lemonloginCenterListener.onComplete("googleplus", -2, ex.getMessage(), "");
    }

    /**
     * A missing resource maps to -3.
     */
    public void onFileNotFoundException(FileNotFoundException ex) {

        Message exception_msg = new Message();
        exception_msg.what = 4;
        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);

        lemonloginCenterListener.onComplete("googleplus", -3, ex.getMessage(), "");
    }

    /**
     * A malformed address maps to -4.
     */
    public void onMalformedURLException(MalformedURLException ex) {

        Message exception_msg = new Message();
        exception_msg.what = 4;
        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);

        lemonloginCenterListener.onComplete("googleplus", -4, ex.getMessage(), "");
    }
}
