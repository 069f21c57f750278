/*
 * Handles the reply to the second login check. onComplete parses code and message from the reply.
 * Code 0 closes the dialog through LemonGametwoConfirm.handler, stores the login data with
 * TalsaRenLemonLogin.Datastorage and then calls the login listener. Any other code only shows a
 * toast and keeps the dialog open. Transport errors show no toast and report to the listener
 * instead.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class VerifyResponseListener implements TalsaRen.IRequestWithoutTicketListener {

	private final Context context;
	private final String dbtype;
	private final String userid;
	private final String username;
	private final String usernames;
	private final String userpwd;
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
	private final String type;
	private final int code;
	private final String data;

	VerifyResponseListener(Context context, String dbtype, String userid, String username, String usernames, String userpwd, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener, String type, int code, String data) {
		this.context = context;
		this.dbtype = dbtype;
		this.userid = userid;
		this.username = username;
		this.usernames = usernames;
		this.userpwd = userpwd;
		this.lemonloginCenterListener = lemonloginCenterListener;
		this.type = type;
		this.code = code;
		this.data = data;
	}

	@Override
	public void onComplete(String response) {
		Log.d(LemonGametwoConfirm.TAG,	"PayMark Response msg ==========================>>" + response);
	
		
		Message pd_msg = new Message();
		pd_msg.what = 4;
		// Sent first so it goes out whether or not the body parses.
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);	
		
		
		try {
 
			JSONObject json_obj = new JSONObject(response);	

			// Missing keys or a non-JSON body throw into the catch, which neither shows a toast
			// nor calls the listener.
			int code_str = json_obj.getInt("code");
			String message = json_obj.getString("message");
		
			if (code_str == 0) {
				
				TalsaRenMyToast.showMessage(context, message);
				Message msg = new Message();
				msg.what = 1;
				// 关闭二次验证对话框
				LemonGametwoConfirm.handler.sendMessage(msg);

				// Storage runs before the listener call, so the account data is already saved when
				// onComplete runs.
				TalsaRenLemonLogin.Datastorage(context, dbtype, userid,
						username, usernames, userpwd);
				
				// The code passed on is the one given to lemonGametwoConfirm, not code_str, which
				// is 0 here; message is the server's reply text.
				lemonloginCenterListener.onComplete(type, code, message, data);
				
				
				
			} else {
				
				// A rejected code leaves the dialog open and the listener uncalled, so the user
				// can try again.
				TalsaRenMyToast.showMessage(context, message);			
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}

	/**
	 * Each failure path sends what=4 and gives the login listener -2, -3 or -4, as the account
	 * login does; the dialog stays open for another try.
	 */
	@Override
	public void onIOException(IOException e) {
		e.printStackTrace();
		Message exception_msg = new Message();
		exception_msg.what = 4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		// Failure reports carry an empty data string instead of the original data.
		lemonloginCenterListener.onComplete(type, -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		e.printStackTrace();
		Message exception_msg = new Message();
		exception_msg.what = 4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		lemonloginCenterListener.onComplete(type, -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		e.printStackTrace();
		Message exception_msg = new Message();
		exception_msg.what = 4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		lemonloginCenterListener.onComplete(type, -4, e.getMessage(), "");
	}
}
