/*
 * Turns the device's current quick-login identity into an account with a username and password
 * when the bind button is clicked. onClick checks the three text fields and reads the stored
 * quick-login record from the local database into static fields of TalsaRenLemonBindAccount. It
 * then posts a registration request keyed by that identity. The sign token from that response is
 * sent, together with the typed credentials, in a second request that binds the account, and that
 * request only starts from inside the first one's callback. Results go out as Messages on
 * TalsaRenStaticParameter.TalsaRenHandler, while transport exceptions go to the
 * ILemonLoginCenterListener with negative codes.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.database.Cursor;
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
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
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
 * Keeps only the three input fields, a context and a listener per instance; everything else it
 * reads or writes is static state in TalsaRenStaticParameter and TalsaRenLemonBindAccount.
 */
class TalsaRenLemonBindAccountClickListener implements
        android.view.View.OnClickListener {

    /**
     * Its trimmed text is the username sent to the bind request, and it is passed on again in the
     * login map after a successful bind.
     */
    private final EditText edtAccount;
    private final EditText edtPassword;
    /**
     * Confirmation field; its trimmed text must equal the password field's trimmed text, or the
     * click stops with a toast.
     */
    private final EditText reedtPassword;
    /**
     * Used for toasts, MAC and IP lookups, the ad login, the user agreement check, and as the
     * "ctx" value in login maps and the payload of the what=7 message.
     */
    private final Context context;
    /**
     * Reached only from the exception callbacks of both requests, as onComplete("login", code,
     * message, "") with -2 for IOException, -3 for FileNotFoundException and -4 for
     * MalformedURLException; server error codes only produce a toast and never reach it.
     */
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;


    /**
     * Stores the references as given; nothing is read from the fields until a click.
     */
    TalsaRenLemonBindAccountClickListener(EditText edtAccount,
                                           EditText edtPassword, EditText reedtPassword, Context context,
                                           TalsaRen.ILemonLoginCenterListener lemonLoginCenterListener) {
        super();
        this.edtAccount = edtAccount;
        this.edtPassword = edtPassword;
        this.reedtPassword = reedtPassword;
        this.context = context;
        this.lemonloginCenterListener = lemonLoginCenterListener;
    }

    /**
     * Runs three local checks in order (all fields filled, email format, passwords equal), each
     * ending the click with a toast, and only then starts the register-then-bind request chain.
     */
    public void onClick(View v) {
        // Values are trimmed, so a field holding only spaces counts as empty in the check below.
        String username = edtAccount.getText().toString().trim();
        String userpwd = edtPassword.getText().toString().trim();
        final String reuserpwd = reedtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userpwd)
                || TextUtils.isEmpty(reuserpwd)) {
            TalsaRenMyToast.showMessage(context,
                    TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
            return;
        } else {
            if (!TalsaRenStaticParameter.GAME_ID.equals("320006")) {// 这些游戏不限制邮箱账号
                if (!TalsaRenStaticParameter.GAME_ID.equals("320011")) {
                    // Applies to every GAME_ID except the two compared above, which skip the
                    // format check entirely.
                    if (!TalsaRenUtil.isEmail(username)) {
                        TalsaRenMyToast.showMessage(context,
                                TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
                        return;
                    }
                }
            }
            // The comparison runs on trimmed text, so "abc" and "abc " match, while "abc" and
            // "Abc" do not.
            if (!userpwd.equals(reuserpwd)) {
                TalsaRenMyToast.showMessage(context,
                        TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
                return;
            }


            // The spinner is shown before any network work; each callback path below sends a
            // what=4 handler message, including the exception handlers.
            TalsaRenStaticParameter.mSpinner.show();
            //====================注册加绑定==================
            final Bundle parameters = new Bundle();
            // The result can be null; the loop and the close below both check for that.
            Cursor account = TalsaRenStaticParameter.db.select_lemonaccountTwice_Cursor();
            // The inner while consumes the whole cursor on the first outer pass, so later passes
            // find moveToNext false; with three rows, i=0 reads rows 1 to 3 and i=1 and i=2 do
            // nothing. The static fields end up holding the last row, and with no rows they keep
            // whatever values they had before.
            for (int i = 0; account != null && i < account.getCount(); i++) {
                while (account.moveToNext()) {
                    int nameColumnIndex_type = account.getColumnIndex("type");
                    int nameColumnIndex_nick = account.getColumnIndex("nick");
                    int nameColumnIndex_name = account.getColumnIndex("account");
                    int nameColumnIndex_pwd = account.getColumnIndex("pwd");
                    int nameColumnIndex_userid = account.getColumnIndex("user_id");
                    // These are static fields, and the response callbacks below read them when the
                    // responses arrive rather than copies taken here.
                    TalsaRenLemonBindAccount.db_type = account.getString(nameColumnIndex_type);
                    TalsaRenLemonBindAccount.db_nick = account.getString(nameColumnIndex_nick);
                    TalsaRenLemonBindAccount.db_name = account.getString(nameColumnIndex_name);
                    TalsaRenLemonBindAccount.db_pwd = account.getString(nameColumnIndex_pwd);
                    TalsaRenLemonBindAccount.db_userid = account.getString(nameColumnIndex_userid);
                    Log.d("TalsaRenLemonLoginCenterBindaccount", TalsaRenLemonBindAccount.db_type);
                    Log.d("TalsaRenLemonLoginCenterBindaccount", TalsaRenLemonBindAccount.db_nick);
                    Log.d("TalsaRenLemonLoginCenterBindaccount", TalsaRenLemonBindAccount.db_name);
                    Log.d("TalsaRenLemonLoginCenterBindaccount", TalsaRenLemonBindAccount.db_userid);
                }
            }
            // The cursor is closed once the values are in the static fields, before any request is
            // made.
            if (account != null) {
                account.close();
            }
            // Picks the mob_id sent to registration. A db_name of "guest" means the device
            // identity (UUID, else MAC) is used. A db_type of "guest" sends db_name. Any other
            // type sends db_name plus expand_mark set to the type. In every branch sign is
            // md5(mob_id + GAMECODE + KEY).
            if (TalsaRenLemonBindAccount.db_name.equals("guest")) {
                TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "无法从本地拿到快速登录信息，启用旧版游客登录模式");
                String mob_id;
                // The UUID is preferred whenever it is set; the MAC address is used only when it
                // is null.
                if (TalsaRenStaticParameter.UUID != null) {
                    mob_id = TalsaRenStaticParameter.UUID;
                    parameters.putString("mob_id", mob_id);
                    parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                } else {
                    mob_id = TalsaRenUtil.getLocalMacAddress(context);
                    parameters.putString("mob_id", mob_id);
                    parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                }
            } else {
                // Here db_name already holds the guest's stored account value, so it is sent as
                // mob_id directly.
                if (TalsaRenLemonBindAccount.db_type.equals("guest")) {
                    Log.i("TalsaRenLemonLoginCenterBindaccount", "111111");
                    parameters.putString("mob_id", TalsaRenLemonBindAccount.db_name);
                    parameters.putString("sign", TalsaRenUtil.md5(TalsaRenLemonBindAccount.db_name + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                } else {
                    Log.i("TalsaRenLemonLoginCenterBindaccount", "22222");
                    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "db_userid=" + TalsaRenLemonBindAccount.db_name);
                    parameters.putString("mob_id", TalsaRenLemonBindAccount.db_name);
                    parameters.putString("expand_mark", TalsaRenLemonBindAccount.db_type);
                    parameters.putString("sign", TalsaRenUtil.md5(TalsaRenLemonBindAccount.db_name + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                }
            }
            // Common fields follow; they are added the same way whichever identity branch ran
            // above.
            parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
            // Same UUID-else-MAC choice as for the guest mob_id, made independently of which
            // identity branch ran.
            if (TalsaRenStaticParameter.UUID != null) {// 注册用的udid,普通用户使用mac地址
                parameters.putString("udid", TalsaRenStaticParameter.UUID);
            } else {
                parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
            }
            parameters.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
            parameters.putString("product_id", TalsaRenStaticParameter.GAME_ID);
            parameters.putString("union_id", TalsaRenStaticParameter.UNION_ID);
            parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
            parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);
            parameters.putString("clientVersion", "Android2.1.0");
            parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
            parameters.putString("field_expand_type", "ttime");
            // These log lines only echo values; nothing later reads them.
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "mob_id=" + TalsaRenLemonBindAccount.db_name); // 快速登录的userid
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "ip=" + TalsaRenUtil.getLocalIpAddress(context));
            // ip
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "udid=" + TalsaRenStaticParameter.UUID); // UUID
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "udid2=" + TalsaRenStaticParameter.LMGooggleID);
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "product_id=" + TalsaRenStaticParameter.GAME_ID);
            // 游戏ID
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "union_id=" + TalsaRenStaticParameter.UNION_ID);
            // 渠道ID
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "child_union_id=" + TalsaRenStaticParameter.UNION_SUB_ID);
            // 子渠道ID
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "game_code=" + TalsaRenStaticParameter.GAMECODE);
            // game_code
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "clientVersion=Android2.1.0");
            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "user_lang=" + TalsaRenStaticParameter.USER_LANG);
            // First request: registration on API_FREGIST_URL. Everything after it, including the
            // bind request, runs inside this callback.
            TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters, "POST",
                    new TalsaRen.IRequestListener() {
                        // Parses data without looking at code first; success is judged by the
                        // presence of user_id and sign in the JSON, and any parse or lookup
                        // failure falls to the catch at the end.
                        public void onComplete(final int code,
                                               final String message, final String data) {
                            try {
                                JSONObject jsonObject = TalsaRenUtil.parseJson(data);
                                // The value is discarded, but getString throws when the key is
                                // missing, so a response without user_id skips the bind and goes
                                // to the catch.
                                jsonObject.getString("user_id");
                                // This sign token from the registration response authorises the
                                // bind call below.
                                final String token = jsonObject.getString("sign");
                                // 绑定lemon账号
                                Bundle parameters = new Bundle();
                                // The username and password read at click time are sent here
                                // unchanged, after trimming.
                                parameters.putString("username", username);
                                parameters.putString("password", userpwd);
                                if (TalsaRenStaticParameter.UUID != null) {
                                    parameters.putString("udid", TalsaRenStaticParameter.UUID);
                                } else {
                                    parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                                }
                                // Repeats the identity choice made before registration, reading
                                // the static db_ fields as they stand when this response arrives.
                                if (TalsaRenLemonBindAccount.db_name.equals("guest")) {
                                    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "无法从本地拿到快速登录信息，启用旧版游客登录模式");
                                    if (TalsaRenStaticParameter.UUID != null) {
                                        String mob_id = TalsaRenStaticParameter.UUID;
                                        parameters.putString("mob_id", mob_id);
                                        parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                                    } else {
                                        String mob_id = TalsaRenUtil.getLocalMacAddress(context);
                                        parameters.putString("mob_id", mob_id);
                                        parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                                    }
                                } else {
                                    if (TalsaRenLemonBindAccount.db_type.equals("guest")) {
                                        Log.i("TalsaRenLemonLoginCenterBindaccount", "111111");
                                        parameters.putString("mob_id", TalsaRenLemonBindAccount.db_name);
                                        parameters.putString("sign", TalsaRenUtil.md5(TalsaRenLemonBindAccount.db_name + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                                    } else {
                                        Log.i("TalsaRenLemonLoginCenterBindaccount", "22222");
                                        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "db_userid=" + TalsaRenLemonBindAccount.db_name);
                                        parameters.putString("mob_id", TalsaRenLemonBindAccount.db_name);
                                        parameters.putString("expand_mark", TalsaRenLemonBindAccount.db_type);
                                        parameters.putString("sign", TalsaRenUtil.md5(TalsaRenLemonBindAccount.db_name + TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
                                    }
                                }
                                parameters.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
                                // Bundle keeps one value per key, so this put replaces the md5
                                // sign set in the branches above; the request carries the
                                // registration token.
                                parameters.putString("sign", token);
                                parameters.putString("product_id",
                                        TalsaRenStaticParameter.GAME_ID);
                                parameters.putString("union_id",
                                        TalsaRenStaticParameter.UNION_ID);
                                parameters.putString("child_union_id",
                                        TalsaRenStaticParameter.UNION_SUB_ID);
                                parameters.putString("game_code",
                                        TalsaRenStaticParameter.GAMECODE);
                                // The client version goes under "v" here, while the registration
                                // request used "clientVersion".
                                parameters.putString("v", "Android2.1.0");
                                parameters.putString("user_lang",
                                        TalsaRenStaticParameter.USER_LANG);
                                parameters.putString("field_expand_type", "ttime");
                                parameters.putString("from", "111111");

                                // Second request: binds the typed credentials on BIND_ACCOUNT. Its
                                // callbacks mirror those of the registration request.
                                TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.BIND_ACCOUNT, parameters,
                                        "POST", new TalsaRen.IRequestListener() {
                                            public void onComplete(int code, String message,
                                                                   String data) {

                                                // The what=4 message goes out first, before code is
                                                // checked, so it is sent on success and on failure
                                                // alike.
                                                Message pd_msg = new Message();
                                                pd_msg.what = 4;
                                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);

                                                // A code of 0 counts as success. It triggers the ad
                                                // login, a what=1 message carrying popup_bind and a
                                                // what=7 message carrying the context, in that
                                                // order.
                                                if (code == 0) {
                                                    // 成功
                                                    TalsaRenADSetting.adLogin(context);
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    msg.obj = TalsaRenLemonBindAccount.popup_bind;
                                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
                                                    Message noticeMsg = new Message();
                                                    noticeMsg.what = 7;
                                                    noticeMsg.obj = context;
                                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
                                                } else {
                                                    // 失败
                                                    TalsaRenMyToast.showMessage(context, message);
                                                }

                                                // Parsing runs even after a non-zero code. A failure
                                                // response without user_id or sign ends in the catch
                                                // below, which sends a second what=4 message.
                                                try {
                                                    JSONObject jsonObject = TalsaRenUtil
                                                            .parseJson(data);
                                                    String userid = jsonObject
                                                            .getString("user_id");
                                                    Log.e("talsaren", "userid" + userid);
                                                    final String token = jsonObject.getString("sign");

                                                    // Stores the bound account's user id and token in
                                                    // static fields for use outside this class.
                                                    TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
                                                    TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;


                                                    // Sends a "lemon_login" event through
                                                    // TalsaRen.AfEvent with the new user id.
                                                    Map<String, Object> map = new HashMap();
                                                    map.put("userid", userid);
                                                    TalsaRen.AfEvent(context,"lemon_login", map);


                                                    Log.e("talsaren", "TalsaRen.LOGIN_AUTH_USERID" + TalsaRenStaticParameter.LOGIN_AUTH_USERID);

                                                    // popupUserAgree
                                                    boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(
                                                            context, userid);
                                                    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "当前用户的userId：" + userid);
                                                    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "当前用户的UserAgree：" + flag);
                                                    // The agreement notice appears only when this user
                                                    // id has no stored agreement flag set to true and
                                                    // showing after login is switched on.
                                                    if (flag == false) {
                                                        if (TalsaRenUserAgreeShow.useragree_showin_loginafter == true) {
                                                            TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
                                                        }
                                                    }

                                                    // Sends a what=20 login message whose contents
                                                    // depend on the stored type: "guest" sends dbtype
                                                    // "lemon" with usernames equal to the typed
                                                    // username, while "facebook" and "googleplus" send
                                                    // "facebooksg" or "googlesg" with usernames set to
                                                    // db_name. Any other type sends no what=20 message.
                                                    if (TalsaRenLemonBindAccount.db_type.equals("guest")) {
                                                        Message msgs = new Message();
                                                        msgs.what = 20;
                                                        HashMap<String, Object> loginMap = new HashMap<String, Object>();
                                                        loginMap.put("userid", userid);
                                                        loginMap.put("dbtype", "lemon");
                                                        loginMap.put("username", username);
                                                        loginMap.put("usernames", username);
                                                        loginMap.put("userpwd", userpwd);
                                                        loginMap.put("code", code);
                                                        loginMap.put("message", message);
                                                        loginMap.put("data", data);
                                                        loginMap.put("type", "login");
                                                        loginMap.put("ctx", context); // 上下文
                                                        msgs.obj = loginMap;
                                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
                                                    } else if (TalsaRenLemonBindAccount.db_type.equals("facebook")) {
                                                        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "fb:" + TalsaRenLemonBindAccount.db_name);
                                                        Message msgs = new Message();
                                                        msgs.what = 20;
                                                        HashMap<String, Object> loginMap = new HashMap<String, Object>();
                                                        loginMap.put("userid", userid);
                                                        loginMap.put("dbtype", "facebooksg");
                                                        loginMap.put("username", username);
                                                        loginMap.put("usernames", TalsaRenLemonBindAccount.db_name);
                                                        loginMap.put("userpwd", userpwd);
                                                        loginMap.put("code", code);
                                                        loginMap.put("message", message);
                                                        loginMap.put("data", data);
                                                        loginMap.put("type", "login");
                                                        loginMap.put("ctx", context); // 上下文
                                                        msgs.obj = loginMap;
                                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);

                                                    } else if (TalsaRenLemonBindAccount.db_type.equals("googleplus")) {
                                                        Message msgs = new Message();
                                                        msgs.what = 20;
                                                        HashMap<String, Object> loginMap = new HashMap<String, Object>();
                                                        loginMap.put("userid", userid);
                                                        loginMap.put("dbtype", "googlesg");
                                                        loginMap.put("username", username);
                                                        loginMap.put("usernames", TalsaRenLemonBindAccount.db_name);
                                                        loginMap.put("userpwd", userpwd);
                                                        loginMap.put("code", code);
                                                        loginMap.put("message", message);
                                                        loginMap.put("data", data);
                                                        loginMap.put("type", "login");
                                                        loginMap.put("ctx", context); // 上下文
                                                        msgs.obj = loginMap;
                                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);

                                                    }
                                                } catch (Exception e) {
                                                    // Reached when the bind response lacks user_id or
                                                    // sign, or when anything after parsing throws; only
                                                    // a what=4 message and a debug log follow, and the
                                                    // listener is not called.
                                                    Message exception_msg = new Message();
                                                    exception_msg.what = 4;
                                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                                    TalsaRenUtil
                                                            .logd("TalsaRenLemonLoginCenterBindaccount", ":Parse Json error:"
                                                                    + e.getMessage());
                                                }
                                            }

                                            // Network failure during the bind: what=4 is sent,
                                            // then the listener gets -2 with the exception
                                            // message.
                                            public void onIOException(IOException e) {
                                                Message exception_msg = new Message();
                                                exception_msg.what = 4;
                                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                                lemonloginCenterListener.onComplete("login",
                                                        -2,
                                                        e.getMessage(), "");
                                            }

                                            // Same as the IOException path, but with code -3.
                                            public void onFileNotFoundException(
                                                    FileNotFoundException e) {
                                                Message exception_msg = new Message();
                                                exception_msg.what = 4;
                                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                                lemonloginCenterListener.onComplete("login",
                                                        -3,
                                                        e.getMessage(), "");
                                            }

                                            // Same as the IOException path, but with code -4.
                                            @Override
                                            public void onMalformedURLException(
                                                    MalformedURLException e) {
                                                Message exception_msg = new Message();
                                                exception_msg.what = 4;
                                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                                lemonloginCenterListener.onComplete("login",
                                                        -4,
                                                        e.getMessage(), "");
                                            }

                                        });

                            } catch (Exception e) {
                                // Registration response could not be used, so the bind request is
                                // never sent.
                                Message exception_msg = new Message();
                                exception_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                                // A toast appears only when the server gave a non-zero code; with
                                // code 0 and unparsable data, the user sees no message and the
                                // exception is only handed to TalsaRenExceptionUtil.
                                if (code != 0) {
                                    TalsaRenMyToast.showMessage(context, message);
                                }
                                TalsaRenExceptionUtil.handle(e);
                            }

                        }

                        // Network failure during registration: the bind is never attempted, and
                        // the listener gets -2.
                        public void onIOException(IOException e) {
                            Message exception_msg = new Message();
                            exception_msg.what = 4;
                            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                            lemonloginCenterListener.onComplete("login",
                                    -2,
                                    e.getMessage(), "");
                        }

                        // Registration URL resource not found; the listener gets -3.
                        @Override
                        public void onFileNotFoundException(FileNotFoundException e) {
                            Message exception_msg = new Message();
                            exception_msg.what = 4;
                            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                            lemonloginCenterListener.onComplete("login",
                                    -3,
                                    e.getMessage(), "");
                        }

                        // Registration URL malformed; the listener gets -4 and the bind is not
                        // attempted.
                        @Override
                        public void onMalformedURLException(MalformedURLException e) {
                            Message exception_msg = new Message();
                            exception_msg.what = 4;
                            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
                            lemonloginCenterListener.onComplete("login",
                                    -4,
                                    e.getMessage(), "");
                        }

                    });
            //====================注册加绑定==================
        }
    }

}
