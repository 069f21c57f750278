/*
 * Shows the first login popup and wires its three buttons: guest fast login, account login and
 * registration. Fast login hashes the device id, a random number and a timestamp into a one-off
 * id, stores it in TalsaRenStaticParameter.FASTLOGIN_ID, signs the request with it and posts it.
 * On success it saves the returned user id and token in shared static state, may show the user
 * agreement, and writes the account into two local login records through
 * TalsaRenStaticParameter.db. The login center listener is then told the outcome under the type
 * "guest". Account login posts message 1 for the popup and hands off to TalsaRenLemonLogin, and
 * registration goes to RegistClickListener. TalsaRenLemonLoginCenter's popup, rootView and
 * rootViewRegist must already exist before lemonLoginCenterFirst is called.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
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
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类作用：包含注册登录按钮，及注册登录的点击事件
 */
public class TalsaRenLemonLoginCenterFirst {
	private static final String TAG = "TalsaRenLemonLoginCenterFirst";

    /**
     * Each call replaces popup_regist with a new PopupWindow over rootViewRegist. It shows popup
     * and attaches fresh click listeners to the three buttons in rootView, replacing any set by an
     * earlier call.
     */
    public static void lemonLoginCenterFirst(final Context context,
                                             final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
        // 创建PopupWindow对象
        TalsaRenLemonLoginCenter.popup_regist = new PopupWindow(TalsaRenLemonLoginCenter.rootViewRegist, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
        // ADJUST_PAN pans the registration window when the soft keyboard opens instead of resizing
        // it. Only popup, not popup_regist, is shown by this method.
        TalsaRenLemonLoginCenter.popup_regist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 设置可以获取集点
        TalsaRenLemonLoginCenter.popup_regist.setFocusable(true);
        TalsaRenLemonLoginCenter.popup_regist.setBackgroundDrawable(null);
        //将弹到话框窗口显示
        TalsaRenLemonLoginCenter.popup.showAtLocation(TalsaRenLemonLoginCenter.rootView, Gravity.CENTER, 0, 0);
        // Button ids are looked up by resource name at run time. rootView's layout must define
        // lemonfastlogin, lemonlogin and lemonregist, or the setOnClickListener calls below fail
        // on a null button.
        final Button btnFastLogin = (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfastlogin"));
        final Button btnUserLogin = (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonlogin"));
        final Button btnUserRegister = (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregist"));
        //进行语言的控制
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageFastLogin(context, btnFastLogin); //快速登录
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageLogin(context, btnUserLogin);  //玩家登录
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);  //玩家注册

        // Guest fast login: builds a new hashed id and sends it to the fast-registration URL.
        btnFastLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The spinner is shown before the device check, so the early return below posts
                // message 4 itself.
                TalsaRenStaticParameter.mSpinner.show();
                Bundle parameters = new Bundle();
                String mob_id = null;
                if (TalsaRenStaticParameter.UUID != null) {
                    mob_id = TalsaRenStaticParameter.UUID;
                    // A UUID equal to this fixed value is refused: message 4 is posted, the
                    // unsupported-device dialog is shown, and no request is sent.
                    if (mob_id.equals("352005048247251")) {
                        Message pd_msg = new Message();
                        pd_msg.what = 4;
                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                        accountShowAlert(context).show();
                        return;
                    }
                } else {
                    // Without a UUID, the MAC address is the base id and the fixed-value check is
                    // skipped.
                    mob_id = TalsaRenUtil.getLocalMacAddress(context);
                }

                SecureRandom random = new SecureRandom();
                // Six random terms scaled by 10 up to 1,000,000 are summed and truncated to int,
                // giving 0 to 1,111,109. For example, terms adding up to 523,417.8 yield "523417".
                String number = String.valueOf((int)(random.nextDouble()*10+random.nextDouble()*100+random.nextDouble()*1000+random.nextDouble()*10000+ random.nextDouble()*100000+random.nextDouble()*1000000));
                // The pattern gives two digits each for year, month, day, hour, minute and second,
                // then the SS millisecond field. That is 14 characters, or 15 when the
                // milliseconds exceed 99, since SS pads but does not cut.
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSS");
                // java.sql.Date is a java.util.Date subclass built from the full millisecond
                // value, so the time-of-day fields still format.
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String timestamp = formatter.format(curDate);

                // Base id, random number and timestamp are joined with no separators. Only the MD5
                // of this string is sent.
                String new_id = mob_id + number + timestamp;

                TalsaRenLogUtil.i(TAG, "mob_id=" + mob_id);

                // Kept in shared state because both the sign below and the guest record written on
                // success reuse the hash.
                TalsaRenStaticParameter.FASTLOGIN_ID = TalsaRenUtil.md5(new_id);
                parameters.putString("mob_id", TalsaRenStaticParameter.FASTLOGIN_ID);
                parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));

                // Same UUID-or-MAC choice as for mob_id, but here the raw value is sent, not the
                // hash.
                if (TalsaRenStaticParameter.UUID != null) {
                    parameters.putString("udid", TalsaRenStaticParameter.UUID);
                } else {
                    parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                }

                // safe_code is the UUID as it stands, so it is null whenever udid fell back to the
                // MAC address.
                parameters.putString("safe_code", TalsaRenStaticParameter.UUID);
                parameters.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
                parameters.putString("product_id", TalsaRenStaticParameter.GAME_ID);
                parameters.putString("union_id", TalsaRenStaticParameter.UNION_ID);
                parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
                parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);
                parameters.putString("clientVersion", "Android2.1.0");
                parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);

                parameters.putString("field_expand_type", "ttime");
                // sign is the MD5 of FASTLOGIN_ID, GAMECODE and TalsaRenURLMessage.KEY joined in
                // that order. Changing any input or the order changes the signature sent.
                parameters.putString("sign",TalsaRenUtil.md5(TalsaRenStaticParameter.FASTLOGIN_ID+TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));

                // The outcome arrives in the four callbacks below. Each one reports to the
                // listener whenever it is non-null, unlike the registration submit flow.
                TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters,"POST", new TalsaRen.IRequestListener() {
                            @Override
                            public void onComplete(int code, final String message,final String data) {
                                // Message 4 goes out first on every path, as in the registration
                                // submit flow.
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                if(code != 0){
                                    if((String.valueOf(code)).equals(null)==false){
                                        TalsaRenMyToast.showMessage(context, message);
                                    }
                                }
                                if(code == 0){

                                    // adLogin and the tracking call run before the popup messages
                                    // and the JSON parsing, so they run even if parsing later
                                    // fails.
                                    TalsaRenADSetting.adLogin(context);
                                    //adsTrack 记录
                                    TalsaRenAdstrack.get_adsTrack(context,
                                            TalsaRenStaticParameter.GAME_ID,
                                            TalsaRenStaticParameter.UNION_ID,
                                            TalsaRenStaticParameter.ActionNameAutoRegist);

                                    Message msg = new Message();
                                    msg.what = 1;
                                    // Message 1 targets popup, the main login popup, not
                                    // popup_regist.
                                    msg.obj = TalsaRenLemonLoginCenter.popup;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);

                                    Message msg2 = new Message();
                                    msg2.what = 7;
                                    msg2.obj = context;
                                    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg2);

                                    //登录信息
                                    try {
                                        // A missing user_id, sign, need_bind or user_name throws
                                        // into the catch, which turns the result into -1. The
                                        // static login fields may already be set by the time
                                        // need_bind or user_name fails.
                                        JSONObject jsonObject = TalsaRenUtil.parseJson(data);
                                        String userid = jsonObject.getString("user_id");
                                        String token = jsonObject.getString("sign");

                                        TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
                                        TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
                                        TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;

                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("userid", userid);

                                        TalsaRen.AfEvent(context, "guest_Regist", map);
                                        TalsaRen.AfEvent(context, "guest_login", map);

                                        //读取该用户是否已同意用户协议
                                        boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid);

                                        TalsaRenLogUtil.i(TAG, "当前用户的userId：" + userid);
                                        TalsaRenLogUtil.i(TAG, "当前用户的UserAgree：" + flag);

                                        //用户是否同意协议，如果不同意，就展示自动进行展示。
                                        if((!flag)&&TalsaRenUserAgreeShow.useragree_showin_loginafter){
                                            TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context,userid);
                                        }

                                        // need_bind 0 stores a "lemon" entry that uses user_name
                                        // in both name slots. Any other value stores a "guest"
                                        // entry named from userid, with FASTLOGIN_ID where the
                                        // lemon branch repeats user_name.
                                        int need_bind_str = jsonObject.getInt("need_bind");
                                        if (need_bind_str == 0) //自动注册账号和游客账号都注册写入到两个登录记录中
                                        {
                                            String user_name = jsonObject.getString("user_name");

                                            // A true result from isHaveLemonColumn calls
                                            // insert_lemonaccount_pwd. A false result calls
                                            // updateLemonData, and the else-if queries the
                                            // database a second time.
                                            if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
                                                TalsaRenStaticParameter.db.insert_lemonaccount_pwd("lemon",user_name,user_name, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            }else if(!TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
                                                TalsaRenStaticParameter.db.updateLemonData("lemon",user_name,user_name, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            }

                                            // The second record table is written with an insert
                                            // only when count_lemonaccountTwice is 0. Any other
                                            // count updates the existing record with this user's
                                            // values.
                                            if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0) {
                                                TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("lemon",user_name,user_name, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            } else {
                                                TalsaRenStaticParameter.db.updateLemonDataTwice("lemon",user_name,user_name, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            }

                                        } else {
                                            //自动游客注册
                                            StringBuilder sb = new StringBuilder();
                                            //繁体中文的游客名为"遊客"，其他语言为Guest
                                            if (TalsaRenStaticParameter.USER_LANG.equals("zh-tw")
                                                    || TalsaRenStaticParameter.USER_LANG.equals("zh-tw5")) {
                                                // zh-tw and zh-tw5 get the prefix 遊客, and every
                                                // other language gets Guest. For example, userid
                                                // 1234 becomes Guest1234.
                                                sb.append("遊客").append(userid);
                                            } else {
                                                sb.append("Guest").append(userid);
                                            }

                                            if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
                                                TalsaRenStaticParameter.db.insert_lemonaccount_pwd("guest",sb.toString(), TalsaRenStaticParameter.FASTLOGIN_ID, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            }else if(!TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
                                                TalsaRenStaticParameter.db.updateLemonData("guest",sb.toString(), TalsaRenStaticParameter.FASTLOGIN_ID, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            }

                                            if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0) {
                                                TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("guest",sb.toString(), TalsaRenStaticParameter.FASTLOGIN_ID, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            } else {
                                                TalsaRenStaticParameter.db.updateLemonDataTwice("guest",sb.toString(), TalsaRenStaticParameter.FASTLOGIN_ID, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN,userid);
                                            }

                                        }
                                    } catch (Exception e) {
                                        // Logs the error and posts message 4 a second time.
                                        TalsaRenUtil.logd(TAG, ":Parse Json error:"+ e.getMessage());
                                        Message pd_msg2 = new Message();
                                        pd_msg2.what = 4;
                                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg2);
                                        // Overwrites the server's 0, so the listener below gets -1
                                        // together with the original message and data.
                                        code = -1;
                                    }
                                }

                                // Runs for every code, including server errors and the -1 parse
                                // failure. A null listener is only logged.
                                if(lemonloginCenterListener == null){
                                    TalsaRenLogUtil.i(TAG,"lemonloginCenterListener is null");
                                } else {
                                    lemonloginCenterListener.onComplete("guest", code, message, data);
                                }
                            }

                            @Override
                            public void onIOException(IOException e) {
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                // Network exceptions report -2, -3 or -4 with the exception text
                                // and an empty data string.
                                if (lemonloginCenterListener != null) lemonloginCenterListener.onComplete("guest", -2, e.getMessage(), "");
                            }
                            @Override
                            public void onFileNotFoundException(FileNotFoundException e) {
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                if (lemonloginCenterListener != null) lemonloginCenterListener.onComplete("guest", -3, e.getMessage(), "");
                            }

                            @Override
                            public void onMalformedURLException(MalformedURLException e) {
                                Message pd_msg = new Message();
                                pd_msg.what = 4;
                                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
                                if (lemonloginCenterListener != null) lemonloginCenterListener.onComplete("guest", -4, e.getMessage(), "");
                            }
                        }
                );
            }
        });

        // Account login posts message 1 for popup, then opens TalsaRenLemonLogin. It passes the
        // listener stored in TalsaRenLemonLoginCenter, not the one given to this method.
        btnUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭初始化页面的窗口
                Message msg = new Message();
                msg.what = 1;
                msg.obj = TalsaRenLemonLoginCenter.popup;
                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
                TalsaRenLemonLogin.TalsaRenLemonlogin(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
            }
        });

        // Registration clicks go to RegistClickListener with this method's own listener.
        btnUserRegister.setOnClickListener(new RegistClickListener(context, lemonloginCenterListener));
    }

    /**
     * 提示用户当前机型不支持快速登录
     */
    static AlertDialog accountShowAlert(Context mContext){
        // Returns null without building a dialog when the context is an Activity that is
        // finishing. Otherwise it returns an unshown dialog, and the caller must call show.
        AlertDialog dialog = null;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return null;
            }
        }
        // The theme id is looked up by the name Translucent_NoTitle in the app's own package.
        // getIdentifier returns 0 when no such style exists.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                mContext,
                mContext.getResources().getIdentifier("Translucent_NoTitle",
                        "style",
                        mContext.getPackageName())));
        builder.setTitle("提示");
        builder.setMessage("抱歉，您的機種目前不支援快速登錄。請您使用其它登錄方式，謝謝！");
        // Not cancelable, so the back key and outside taps do not close the dialog. Only the
        // button does.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return dialog;

    }



}
