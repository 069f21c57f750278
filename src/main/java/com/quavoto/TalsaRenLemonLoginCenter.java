/*
 * Builds the login popup and sends the user to a first-time or a returning login screen, depending
 * on whether the local database holds any saved account rows. lemonLoginCenter keeps the listener
 * in a static field and creates a fresh spinner dialog shared through TalsaRenStaticParameter. It
 * then inflates the root layout, wires two login buttons and queries the saved accounts. A lazily
 * created handler opens the returning-user screen when it receives message 1. accountShowAlert
 * builds a notice dialog: its OK button restarts the "facebook" login and its cancel button opens
 * the first-time screen.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.util.TalsaRenLemonLanguageManage;

public class TalsaRenLemonLoginCenter {
	private static final String TAG = "TalsaRenLemonLoginCenter";
	public static View rootView;//Root根布局
	static View rootViewRegist;
	public static TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener;
	public static PopupWindow popup;
	static PopupWindow popup_regist;
	public static Cursor c=null;
	static String before_type;
	static String before_account;
	static String before_pwd;
	static Handler guest_handler;
	public static void lemonLoginCenter(final Context context,final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		//收到消息1时进入二次登录界面
		if(guest_handler==null){
			guest_handler = new Handler(){

		     @Override
		     public void handleMessage(Message msg) {
		         switch (msg.what) {
		             case 1:
		            	 TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context ,lemonloginCenterListener );
		         		break;
		         }
		     }
		};
		}
		ilemonLoginCenterListener = lemonloginCenterListener;
		//每次打开都为当前的activity新建进度框
		TalsaRenStaticParameter.mSpinner = new ProgressDialog(context);
		TalsaRenStaticParameter.mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		TalsaRenStaticParameter.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TalsaRenStaticParameter.mSpinner.setMessage("Đăng Ký TK Ở Trang Chủ");

		//初始化布局
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The registration layout is inflated only when the game language equals the user
		// language; otherwise rootViewRegist keeps whatever it held before.
		if (TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)) {
			rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context,"com_funapps_skinlayout_regist"), null);
		}
		// When the two language settings differ, the popup is not rebuilt and no buttons are
		// wired, but the saved-account routing below still runs.
		if (TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)) {
		if (TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)) {
			rootView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_tw_skinlayout_root"),null);
		}

		// The popup is only constructed here around rootView; nothing in this method shows it.
		popup = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);

		// Resize mode with INPUT_METHOD_NEEDED lets the soft keyboard appear over the popup and
		// shrink it instead of covering its fields.
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 解决popup button
		// 软键盘无法弹出/挡住软键盘
		popup.setFocusable(true);
		
		//获取元件id
		final ImageView image_logo1 = (ImageView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		final Button btnFacebookLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
		final Button btnGoogle = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemongooglelogin"));
		
		if (TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)) {
			image_logo1.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
		} 	
		//注册按钮事件
		btnFacebookLogin.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
					// The shared spinner is shown before control passes to the Facebook login
					// flow.
					TalsaRenStaticParameter.mSpinner.show();
					//facebook登录
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context ,lemonloginCenterListener );
			}
		});
		btnGoogle.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
					// An explicit intent starts the Google login activity from the same context
					// that was passed in.
					Intent intent=new Intent(context,TalsaRenLemonBtnGoogle.class);
					context.startActivity(intent);
			}
		});
		}
		
		try {
			//查询本地保存的账号
			c=TalsaRenStaticParameter.db.select_lemonaccount();				
			TalsaRenLogUtil.i(TAG, "c.getCount():"+c.getCount());
			// Zero rows opens the first-time screen, for example a count of 0; any other count,
			// such as 3, opens the returning-user screen.
			if(c.getCount()==0){
				//没有保存的账号，进入首次登录界面
				TalsaRenLogUtil.i(TAG, "Twice11111");
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context ,lemonloginCenterListener );
			}else if(c.getCount()!=0){
				TalsaRenLogUtil.i(TAG, "Twice2222");
				TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context ,lemonloginCenterListener );
			}
		} catch (Exception e) {
			// A failure in the query or in either screen call is passed to the shared exception
			// handler, and the cursor is still closed afterwards.
			TalsaRenExceptionUtil.handle(e);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		
	}
	/**
	 * Returns null when the context is an Activity that is finishing, so callers must check the
	 * result before showing it.
	 */
	static AlertDialog accountShowAlert(final Context context,final String type,final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener){
		  if( context instanceof Activity&&((Activity) context).isFinishing()) {
           
        	}
          else { 
              AlertDialog.Builder builder = new AlertDialog.Builder(
              	      new ContextThemeWrapper(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()))
              	      );
  				builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountNotice(context));
  				// A message is set only for the "facebook" and "sina" types; any other type gets a
  				// dialog with a title alone.
  				if(type.equals("facebook"))
  				builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context));
  				else if(type.equals("sina"))
  				builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context));
  				builder.setCancelable(false);//点击对话框以外的区域是否让对话框消失
  				builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountOK(context), new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog, int which) {
  						dialog.dismiss();
  						// OK restarts the login only for "facebook"; for other types it just
  						// closes the dialog.
  						if(type.equals("facebook"))
  						{
  							TalsaRenStaticParameter.mSpinner.show();
  							TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context ,lemonloginCenterListener );
  						}
  							
  					}
  				});
  				builder
  						.setNegativeButton(
  								TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountCancel(context),
  								new DialogInterface.OnClickListener() {
  									public void onClick(DialogInterface dialog, int which) {
  										// Cancel opens the first-time login screen whatever the
  										// type.
  										TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context ,lemonloginCenterListener );
  									}
  								});
  				return builder.create();
          }  
		return null;
	}
	
}
