/*
 * Handles the server reply to a "googleplus" login and turns it into handler messages, saved
 * credentials and a report to the login-center listener. Each reply first posts message 4 to the
 * shared TalsaRenHandler. A nonzero code then shows the server message as a toast and is passed on
 * unchanged. A zero code posts messages 2 and 7, copies user id, sign and raw payload into the
 * static LOGIN_AUTH_* fields, may show the user agreement, and branches on need_bind: zero ends in
 * handler message 19 or 20 or in Datastorage, while other values write both account tables
 * directly. Network callbacks report -2, -3 or -4, and a failed parse reports -1.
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
 * Answer to the login request of a saved "googleplus" account.
 */
class GoogleLoginRequestListener
  implements TalsaRen.IRequestListener
{
  /**
   * Used for toasts, analytics, preferences and storage calls, and handed on as the object of
   * message 7 and under the "ctx" key of the login maps.
   */
  private final Context context;
  /**
   * Always called with type "googleplus"; on the paths that post message 19 or 20, this class does
   * not call it at all.
   */
  private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

  GoogleLoginRequestListener(Context context, TalsaRen.ILemonLoginCenterListener listener)
  {
    this.context = context;
    this.lemonloginCenterListener = listener;
  }
  
  /**
   * Data is parsed only when code is 0; otherwise code, message and data reach the listener
   * exactly as received.
   */
  public void onComplete(int code, String message, String data)
  {
    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "code:" + code);
    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "msg:" + message);
    // the payload carries the login sign, so it is not written to the log
    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "data:" + (data != null ? "[hidden]" : null));
    // Posted before the code is checked, so it goes out for success and failure alike; the catch
    // below posts a second 4 when processing fails.
    Message pd_msg = new Message();
    pd_msg.what = 4;
    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
    if (code != 0) {
      TalsaRenMyToast.showMessage(this.context, message);
    }
    if (code == 0)
    {
      // Messages 2 (carrying the shared dialog) and 7 (carrying this context) are queued before
      // parsing, so they are still sent when the payload turns out to be invalid.
      Message msg = new Message();
      msg.what = 2;
      msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
      TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
      Message noticeMsg = new Message();
      noticeMsg.what = 7;
      noticeMsg.obj = this.context;
      TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
      try
      {
        // getString and getInt throw when a key is missing or has the wrong type, jumping to the
        // catch, so user_id, sign and need_bind are required on every success path.
        JSONObject json_data = new JSONObject(data);
        String userid = json_data.getString("user_id");
        String token = json_data.getString("sign");
        int need_bind_str = json_data.getInt("need_bind");
        // Assigned before the agreement check and the need_bind branch, so they keep this login's
        // values even when a later key lookup throws.
        TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
        TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
        TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;
        boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(this.context, userid);
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "当前用户的userId：" + userid);
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "当前用户的UserAgree：" + flag);
        // The notice appears only if the stored flag for this userid is false and the
        // show-after-login switch is on; it runs before the branch, so either need_bind case can
        // show it.
        if ((!flag) && (TalsaRenUserAgreeShow.useragree_showin_loginafter)) {
          TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(this.context, userid);
        }
        if (need_bind_str == 0)
        {
          // The event is sent before user_name, mobile and twoConfirm are read, so a payload
          // lacking one of them still records it before the catch reports -1.
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("userid", userid);
          TalsaRen.AfEvent(this.context, "lemon_login", map);
          String user_name = json_data.getString("user_name");
          String mobile = json_data.getString("mobile");
          String twoConfirm = json_data.getString("twoConfirm");
          // Java null, the text "null" and an empty string all count as no mobile and lead to
          // message 20; any other value goes on to the twoConfirm check.
          if ((mobile != null) && (!mobile.equals("null")) && (!mobile.equals("")))
          {
            if ((twoConfirm != null) || (!twoConfirm.equals("")))
            {
              TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录5");
              // Example: with a mobile and twoConfirm "1", message 19 is posted and the listener
              // is left uncalled here; with twoConfirm "0", the account is saved through
              // Datastorage and success is reported at once.
              if (twoConfirm.equals("1"))
              {
                Message msgs = new Message();
                msgs.what = 19;
                // The map holds dbtype "googlesg", the payload user_name, the saved person_name
                // and person_pwd, the reply's code, message and raw data, type "googleplus", the
                // mobile and this context.
                HashMap<String, Object> loginMaps = new HashMap();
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
                loginMaps.put("ctx", this.context);
                msgs.obj = loginMaps;
                TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
              }
              else
              {
                TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录7");
                TalsaRenLemonLogin.Datastorage(this.context, "googlesg", userid, user_name, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd);
                this.lemonloginCenterListener.onComplete("googleplus", code, message, data);
              }
            }
          }
          else
          {
            // Same keys as the message 19 map except mobile, which is absent on this path.
            Message msgs = new Message();
            msgs.what = 20;
            HashMap<String, Object> loginMap = new HashMap();
            loginMap.put("dbtype", "googlesg");
            loginMap.put("userid", userid);
            loginMap.put("username", user_name);
            loginMap.put("usernames", TalsaRenLemonLoginCenterTwice.person_name);
            loginMap.put("userpwd", TalsaRenLemonLoginCenterTwice.person_pwd);
            loginMap.put("code", code);
            loginMap.put("message", message);
            loginMap.put("data", data);
            loginMap.put("type", "googleplus");
            loginMap.put("ctx", this.context);
            msgs.obj = loginMap;
            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
          }
        }
        else
        {
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("userid", userid);
          TalsaRen.AfEvent(this.context, "gg_login", map);
          // A true result from isHaveLemonColumn leads to the insert call and false to the update;
          // both pass "googleplus", person_nick, person_name, person_pwd and the userid.
          if (TalsaRenStaticParameter.db.isHaveLemonColumn(userid)) {
            TalsaRenStaticParameter.db.insert_lemonaccount_pwd("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
          } else if (!TalsaRenStaticParameter.db.isHaveLemonColumn(userid)) {
            TalsaRenStaticParameter.db.updateLemonData("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
          }
          // The second table gets an insert only while count_lemonaccountTwice returns 0; once it
          // holds any row, every later login takes the update call.
          if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0) {
            TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
          } else {
            TalsaRenStaticParameter.db.updateLemonDataTwice("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
          }
          // Success is reported only after both table writes; if a database call throws, the catch
          // reports -1 instead.
          this.lemonloginCenterListener.onComplete("googleplus", code, message, data);
        }
      }
      catch (Exception e)
      {
        Message exception_msg = new Message();
        exception_msg.what = 4;
        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
        // Reports code -1 with the exception text and empty data after a second message 4.
        TalsaRenExceptionUtil.handle(e);
        this.lemonloginCenterListener.onComplete("googleplus", -1, e.getMessage(), "");
      }
      // Runs for every zero code after the try, including when processing failed and -1 was
      // already reported.
      TalsaRenADSetting.adLogin(this.context);
    }
    else
    {
      this.lemonloginCenterListener.onComplete("googleplus", code, message, data);
    }
  }
  
  /**
   * Posts message 4 and reports -2 with empty data; the other transport callbacks differ only in
   * their code.
   */
  public void onIOException(IOException ex)
  {
    Message exception_msg = new Message();
    exception_msg.what = 4;
    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
    this.lemonloginCenterListener.onComplete("googleplus", -2, ex.getMessage(), "");
  }
  
  /**
   * A missing resource reports -3.
   */
  public void onFileNotFoundException(FileNotFoundException ex)
  {
    Message exception_msg = new Message();
    exception_msg.what = 4;
    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
    this.lemonloginCenterListener.onComplete("googleplus", -3, ex.getMessage(), "");
  }
  
  /**
   * A malformed address reports -4.
   */
  public void onMalformedURLException(MalformedURLException ex)
  {
    Message exception_msg = new Message();
    exception_msg.what = 4;
    TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
    this.lemonloginCenterListener.onComplete("googleplus", -4, ex.getMessage(), "");
  }
}
