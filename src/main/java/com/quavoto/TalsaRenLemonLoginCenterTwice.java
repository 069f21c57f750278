/*
 * Builds a login dialog that shows one saved account in an input row and lists saved accounts in a
 * dropdown. Both come from two account tables in the shared database. lemonLoginCenter creates the
 * dialog and fills the input row from the second table, or from the dropdown table when the second
 * is empty. It then calls initPopuWindow, which loads the dropdown rows through initDatas and
 * builds the popup and a Handler for selections. Static fields carry views, the shown account and
 * the popup between these steps, and the account type string chooses the icon, the register
 * button's label and whether that button opens account binding or registration.
 */
package com.quavoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonRegist;
import com.quavoto.dao.TalsaRenPerson;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.util.ArrayList;

/**
 * Builds the account login dialog and its account dropdown. All state is static and holds the
 * latest opening's dialog and dropdown, and the methods touch views and must run on the UI thread.
 */
public class TalsaRenLemonLoginCenterTwice {
	/**
	 * Set from the last row read in lemonLoginCenter; person_type is read again by initDatas and
	 * the selection handler to decide whether the input text is red.
	 */
	static String person_name;
	static String person_pwd;
	static String person_nick;
	static String person_type;
	static String person_uid;
	static TextView lemontextView;
	static ImageView EditTextImage;
	/**
	 * user_id of the last row read in lemonLoginCenter, from whichever table filled the input row.
	 */
	static String editText_userid;
	static Button btnUserRegister;
	
	private static final String  TAG="TalsaRenLemonLoginCenterTwice";
	/**
	 * True from the tap that opens the dropdown until its dismissal; both tap listeners check it,
	 * so a second tap while open does nothing.
	 */
	static boolean dropdownShown = false;
	static ArrayList<TalsaRenPerson> mOriginalValues = new  ArrayList<TalsaRenPerson>();// 下拉列表中的账号数据
	public static PopupWindow selectPopupWindow = null;// 选中Type的弹出窗口
	static TalsaRenLemonOptionsAdapter optionsAdapter = null;//下拉列表适配器
	private static ListView listView = null;//下拉列表
	private static RelativeLayout parent;//下拉列表显示区域以这个为标准
	/**
	 * Set to the measured width of parent, so the dropdown lines up with the input row.
	 */
	private static int pwidth;//变量--下拉列表的宽度
	private static Handler handler;
	/**
	 * Latest login dialog; the bind and register listeners dismiss through this field, so a click
	 * closes whichever dialog the field holds at that moment.
	 */
	public static Dialog dialog;
	//下拉列表数据库取值的字符串定义
	static String db_type = null;
	/**
	 * These hold the last dropdown row read by initDatas; lemonLoginCenter reads into local
	 * variables of the same names, which hide these.
	 */
	static String db_nick = null;
	static String db_name=null;
	static String db_pwd = null;
	static String db_userid = null;

	
	//公共数据的初始化［从数据库中取到值得逻辑判断在这里面］
	private static void initDatas(Context context){
		// Cleared first so a repeated opening does not stack rows from an earlier call.
		mOriginalValues.clear();
		// 先查询数据库里有没有数据,这个数据库里面的数据就用来显示下拉列表里面的数据
		try {
			Cursor c=TalsaRenStaticParameter.db.select_lemonaccount_Cursor();
			// The inner while drains the cursor on the outer loop's first pass, so each row is
			// added once and later passes find no next row. An empty cursor skips both loops.
			for(int i=0;i<c.getCount()&&c!=null;i++)
			{
				while (c.moveToNext()) {
					int nameColumnIndex_type=c.getColumnIndex("type");
					int nameColumnIndex_nick=c.getColumnIndex("nick");
					int nameColumnIndex_name = c.getColumnIndex("account");
					int nameColumnIndex_pwd = c.getColumnIndex("pwd");
					int nameColumnIndex_userid=c.getColumnIndex("user_id");
					
					db_type= c.getString(nameColumnIndex_type);
					db_nick = c.getString(nameColumnIndex_nick);
					db_name = c.getString(nameColumnIndex_name);
					db_pwd = c.getString(nameColumnIndex_pwd);
					db_userid=c.getString(nameColumnIndex_userid);
					Log.d(TAG, db_type);
					Log.d(TAG, db_nick);
					Log.d(TAG, db_name);
					Log.d(TAG, db_userid);
					// With person_type null this call throws before the first row is added, and
					// the catch leaves the list holding only the entry appended below.
					if(person_type.equals("guest")){
						lemontextView.setTextColor(Color.RED);
					}
					TalsaRenPerson others = new TalsaRenPerson();
					others.setType(db_type);
					others.setNick_name(db_nick);
					others.setName(db_name);
					others.setPwd(db_pwd);
					others.setUser_id(db_userid);
					mOriginalValues.add(others);
				}
			}
			c.close();
		} catch (Exception e) {
			// Failures go to the shared exception handler and the method still appends the
			// other-account entry, so the list is never empty.
			TalsaRenExceptionUtil.handle(e);
		}	
		// The other-account entry always comes after the saved rows, so its position equals the
		// number of rows added; the selection handler relies on that.
		TalsaRenPerson otherPerson = new TalsaRenPerson();
		otherPerson.setType("other");
		otherPerson.setNick_name(TalsaRenLemonLanguageManage.TalsaRenLanguageOtherAccountLogin(context));
		otherPerson.setName("");
		otherPerson.setPwd("");
		mOriginalValues.add(otherPerson);
	}
	//下拉列表初始化
	private static void initPopuWindow(final Context context) {
		// Must run before the adapter below is built, since the adapter is given mOriginalValues.
		initDatas(context);// 获取数据
		// Built with no Looper argument, so it binds to the calling thread's Looper. A message
		// carries the account type string in obj and the list position in what.
		handler = new Handler(){//处理列表的事件
		
			@Override
			public void handleMessage(Message msg) {
				String curid = (String) msg.obj;
				int cur_position = msg.what;
				try {
					// Re-queries the dropdown table and walks it to find the chosen row;
					// getPosition is zero-based, matching the list position.
					Cursor c = TalsaRenStaticParameter.db.select_lemonaccount();
					for(int i=0;i<c.getCount()&&c!=null;i++) {
					while (c.moveToNext())
						
						{ if(cur_position==c.getPosition())
							{
						//从数据库中取出点中的列表中其他账号的数据
						int nick_index = c.getColumnIndex("nick");
						// Shows the chosen row's nick. The color follows person_type, the account
						// shown when the dialog opened, not the chosen row.
						String ed_type_text = c.getString(nick_index);
						if(person_type.equals("guest")){
							lemontextView.setTextColor(Color.RED);
							
						}else{
							lemontextView.setTextColor(Color.BLACK);
						}
						lemontextView.setText(ed_type_text);	
					}
					// Runs for every row, not only the chosen one. Example: with three saved rows,
					// positions 0 to 2 pick a row above, while position 3 matches no row but makes
					// every row's type "other", so the label switches to the other-account text.
					String type=null;
					int type_type=c.getColumnIndex("type");
					// The "other account" entry comes right after the saved accounts.
					if(cur_position==c.getCount()){
						type="other";
					}else{
					 type=c.getString(type_type);
					}
					//“其他账号登录”按钮设置
					if(type.equals("other")){
						lemontextView.setTextColor(Color.BLACK);	
						lemontextView.setText(TalsaRenLemonLanguageManage.TalsaRenLanguageOtherAccountLogin(context));			
					}
				}			
				}
					// Closed before the view updates below, which need only curid.
					c.close();
					//在EditTextImage中添加图标
					if(curid.equals("facebook")){
						 if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_tw_facebook_head"));
						 }else{
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_facebook_icon"));
						 }
					}
					if(curid.equals("lemon")){
						if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_funapps_login_head"));
							
						}else{
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_lemon_foreign_icon"));
						}
					}
					
					if(curid.equals("twitter")){
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_twitter_icon"));
					}
					if(curid.equals("googleplus")){
						if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_tw_googleplus_head"));
						}else{
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_google_icon"));
						}
					}
					
					if(curid.equals("douban")){
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_douban_icon"));
					}
					if(curid.equals("tencentqqweibo")){
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_qqweibo_icon"));
					}	
					// guest, googleplus, facebook and "n" turn the register button into a white
					// bind button. Any other type sets only the register label and keeps the color
					// and background from before.
					if(curid.equals("guest")||curid.equals("googleplus")||curid.equals("facebook")||curid.equals("n")){
						btnUserRegister.setTextColor(Color.WHITE);
						btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_funapps_fastlogin_selector"));
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						}else{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
					//根据类型不同，进入不同的activity
					if(curid.equals("guest")||curid.equals("googleplus")||curid.equals("facebook")||curid.equals("n")){
							// Both listeners dismiss the dialog in the static field before opening
							// the next screen. They pass the listener stored on
							// TalsaRenLemonLoginCenter, not the one given to lemonLoginCenter.
							btnUserRegister.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
									TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}					
								});
						}else{
							btnUserRegister.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}					
								});
						}
					
					Log.i("LemonIntent", "curid"+curid);
				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
				}

				// Runs after the catch as well, so a failed selection still closes the dropdown
				// and clears dropdownShown for the next tap.
				selectPopupWindow.dismiss();
				dropdownShown = false;
			}

		};

		// measure(0, 0) passes unspecified specs, so the width is the layout's natural width even
		// before the dialog has been laid out.
		parent.measure(0, 0);
		int width = parent.getMeasuredWidth();
		TalsaRenLogUtil.i(TAG, "parent_width:" + width);
		pwidth = width;
		
		// The cast requires context to be an Activity; any other Context throws here.
		LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
		View loginwindow = layoutInflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_options"), null);
		listView = (ListView) loginwindow.findViewById(TalsaRenRhelper.getIdResIDByName(context, "list"));
		listView.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_listskin"));
		optionsAdapter = new TalsaRenLemonOptionsAdapter(context, new AccountDropdownHandler(context), mOriginalValues);
		listView.setAdapter(optionsAdapter);

		// Each opening builds its own window, with this opening's list and width.
		// Height is a fixed 270 pixels. The true flag makes the window focusable, so it takes
		// touches and the back key.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth, 270, true);

		TalsaRenLogUtil.i(TAG, "slectwindow_width:" + selectPopupWindow.getWidth());
		// Older platform releases dismiss a PopupWindow on an outside touch only when it has a
		// background, so the empty BitmapDrawable is set for that.
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
	
		}
		
	
	//登陆界面
	public static void lemonLoginCenter(final Context context, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		// Each call builds its own dialog for the context it is given; the static field holds the
		// latest one.
		// getIdentifier returns 0 when the style name is absent, and the Dialog then falls
		// back to the default dialog theme.
		dialog = new Dialog(context,context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));	
		TalsaRenLogUtil.i("Dialog", ""+dialog);
		// Not cancelable, so the back key leaves the dialog open; it closes only through dismiss
		// calls in the listeners.
		dialog.setCancelable(false);
		dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_root_twice"));
		// The Facebook and Google buttons and the logo are set up only when the two languages match.
		if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
			Button btnFacebookLogin= (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonfacebooklogin"));
			Button btnGoogle= (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemongooglelogin"));
			ImageView image_logo1 = (ImageView)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
			if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
			image_logo1.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));}
			btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shows the shared spinner before the Facebook flow starts. That flow gets the
					// listener passed to this method.
					TalsaRenStaticParameter.mSpinner.show();
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
					
				}
			});
			btnGoogle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {Intent intent = new Intent(context, TalsaRenLemonBtnGoogle.class);
					context.startActivity(intent);
			}
			});
			
		}
		
		// parent anchors the dropdown and sets its width, and initPopuWindow measures it, so it
		// must be found before that call.
		parent = (RelativeLayout)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "parent"));
		
		
		lemontextView = (TextView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonTwiceEditTextInput"));
		EditTextImage = (ImageView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "editTextImage"));
		final Button lemonbtnpull = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonbtnpull"));
		//登陆按钮
		Button btnUserLogin = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = (Button) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregist"));
		//设置登陆按钮文字
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageLogin(context, btnUserLogin);
		
		// Padding is in pixels: left 10, top 12, right 0, bottom 8.
		lemontextView.setPadding(10, 12, 0, 8);
		
		// Both tables are queried here only for their row counts and closed at once. The branch
		// chosen below opens a fresh cursor on one table.
		Cursor c_lemonAccount = TalsaRenStaticParameter.db.select_lemonaccount();
		Cursor c_lemonAccountTwice = TalsaRenStaticParameter.db.select_lemonaccountTwice_Cursor();
		TalsaRenLogUtil.i(TAG, "editText中数据："+c_lemonAccountTwice.getCount());
		TalsaRenLogUtil.i(TAG, "下拉列表中数据："+c_lemonAccount.getCount());
		int c_lemonAccount_int=0;
		int c_lemonAccountTwice_int = 0;
		if(c_lemonAccount != null){
			c_lemonAccount_int=c_lemonAccount.getCount();
		}
		if(c_lemonAccountTwice!=null){
			c_lemonAccountTwice_int=c_lemonAccountTwice.getCount();
		}
		
		c_lemonAccount.close();
		c_lemonAccountTwice.close();
		TalsaRenLogUtil.i(TAG, "editText中数据数量："+c_lemonAccountTwice_int);
		TalsaRenLogUtil.i(TAG, "下拉列表中数据数量："+c_lemonAccount_int);
		//把editText和下拉列表中的数据都拿出来，判断两个表是否有值，根据有无值的不同，分别进行不同数据的赋值
		//如果输入框中有数据，那么就取输入框中的数据就好
		if(c_lemonAccountTwice_int!=0){
			try { 
				Cursor c = TalsaRenStaticParameter.db.select_lemonaccountTwice_Cursor();
		
			Log.i(TAG, c.getCount()+"...account");		
			// Every row overwrites the text, icon, button and person_* fields, so the last row is
			// the one left showing. Example: rows lemon then guest end with the guest nick in red,
			// the lemon-style icon and the bind button.
			for(int i=0;i<c.getCount()&&c!=null;i++)
			{
				while (c.moveToNext()) {
					
					int nameColumnIndex_type=c.getColumnIndex("type");
					int nameColumnIndex_nick=c.getColumnIndex("nick");
					int nameColumnIndex_name = c.getColumnIndex("account");
					int nameColumnIndex_pwd = c.getColumnIndex("pwd");
					int nameColumnIndex_userid=c.getColumnIndex("user_id");
					String db_nick = c.getString(nameColumnIndex_nick);
					String db_name = c.getString(nameColumnIndex_name);
					String db_pwd = c.getString(nameColumnIndex_pwd);
					String db_type= c.getString(nameColumnIndex_type);
					editText_userid=c.getString(nameColumnIndex_userid);
					Log.d(TAG, "edittext:"+db_type);
					Log.d(TAG, "edittext:"+db_nick);
					Log.d(TAG, "edittext:"+db_name);
					Log.d(TAG, "edittext:"+editText_userid);
					// Red is set for guest but never reset here, so once a guest row sets it,
					// later rows keep it.
					if(db_type.equals("guest")){
						lemontextView.setTextColor(Color.RED);
					}
					lemontextView.setText(db_nick);
					
					
					// Under zh-tw5, lemon, guest, googlesg and facebooksg share one head image.
					// Elsewhere, lemon and guest share the foreign icon.
					if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
						if(db_type.equals("lemon")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
						if(db_type.equals("guest")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
						if(db_type.equals("googlesg")||db_type.equals("facebooksg")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
					}
					if(!TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
						if(db_type.equals("lemon")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
						}
						if(db_type.equals("guest")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
						}
					}
					
					if(db_type.equals("facebook")){
						if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_tw_facebook_head"));
						 }else{
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_facebook_icon"));
						 }
					}
					if(db_type.equals("twitter")){
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_twitter_icon"));
					}
					if(db_type.equals("googleplus")){
						if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_tw_googleplus_head"));
						}else{
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_google_icon"));
						}
					}
					
					// Guest, googleplus and facebook accounts get the bind label and white style.
					// Other types get the register label only.
					if(db_type.equals("guest")||db_type.equals("googleplus")||db_type.equals("facebook")||db_type.equals(null)){
						btnUserRegister.setTextColor(Color.WHITE);
						btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_funapps_fastlogin_selector"));
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						
						}else{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
					
					//根据类型不同，进入不同的activity
					if(db_type.equals("guest")||db_type.equals("googleplus")||db_type.equals("facebook")){
						btnUserRegister.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
								TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
							}					
							});
					}else{
						// Unlike the bind listener, this one leaves the dialog open while
						// registration starts.
						btnUserRegister.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
							}					
							});
					}
					// Records the shown account; person_type is what initDatas and the selection
					// handler check for guest.
					person_type = db_type;
					person_name = db_name;
					person_nick = db_nick;
					person_pwd = db_pwd;
					TalsaRenLogUtil.i(TAG, "进入1");				
					TalsaRenLogUtil.i(TAG, "person_type:"+person_type);
				}
			}
			c.close();
		} catch (Exception e) {
			 TalsaRenExceptionUtil.handle(e);
		}	
		}
		//如果输入框中无数据，而且下拉列表中有数据，那么editText就取下拉列表中的数据显示
		else if(c_lemonAccountTwice_int==0&&c_lemonAccount_int!=0){
			try {
			// Same steps as the branch above, reading the dropdown table instead, so its last row
			// is the one shown.
			Cursor c = TalsaRenStaticParameter.db.select_lemonaccount();
			for(int i=0;i<c.getCount()&&c!=null;i++){	
			while (c.moveToNext()) {
					
					int nameColumnIndex_type=c.getColumnIndex("type");
					int nameColumnIndex_nick=c.getColumnIndex("nick");
					int nameColumnIndex_name = c.getColumnIndex("account");
					int nameColumnIndex_pwd = c.getColumnIndex("pwd");
					int nameColumnIndex_userid=c.getColumnIndex("user_id");
					String db_nick = c.getString(nameColumnIndex_nick);
					String db_name = c.getString(nameColumnIndex_name);
					String db_pwd = c.getString(nameColumnIndex_pwd);
					String db_type= c.getString(nameColumnIndex_type);
					editText_userid=c.getString(nameColumnIndex_userid);
					Log.d(TAG, "输入框中没有数据，现在从下拉列表数据表中取数据");
					Log.d(TAG, "edittext:"+db_type);
					Log.d(TAG, "edittext:"+db_nick);
					Log.d(TAG, "edittext:"+db_name);
					Log.d(TAG, "edittext:"+editText_userid);
					if(db_type.equals("guest")){
						lemontextView.setTextColor(Color.RED);
					}
					lemontextView.setText(db_nick);
					
					
					if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
						if(db_type.equals("lemon")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
						if(db_type.equals("guest")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
						if(db_type.equals("googlesg")||db_type.equals("facebooksg")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
					}
					if(!TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
						if(db_type.equals("lemon")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
						}
						if(db_type.equals("guest")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
						}
					}
					
					if(db_type.equals("facebook")){
						if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_tw_facebook_head"));
						 }else{
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_facebook_icon"));
						 }
					}
					if(db_type.equals("twitter")){
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_twitter_icon"));
					}
					if(db_type.equals("googleplus")){
						if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")){
							 EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_tw_googleplus_head"));
						}else{
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_google_icon"));
						}
					}
					
					
					if(db_type.equals("googleplus")||db_type.equals("facebook")||db_type.equals("guest")||db_type.equals(null)){
						btnUserRegister.setTextColor(Color.WHITE);
						btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_funapps_fastlogin_selector"));
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						
						
						}else{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
					
					//根据类型不同，进入不同的activity
					if(db_type.equals("guest")||db_type.equals("googleplus")||db_type.equals("facebook")){
						btnUserRegister.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
								TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
							}					
							});
					}else{
						btnUserRegister.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
							}					
							});
					}
					person_type = db_type;
					person_name = db_name;
					person_nick = db_nick;
					person_pwd = db_pwd;
					
					TalsaRenLogUtil.i(TAG, "进入2");
					TalsaRenLogUtil.i(TAG, "person_type:"+person_type);
				}
			}
			c.close();
		}catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			
		}}
		
		
		
		// Both language cases set the same down-arrow image.
		if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
			lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_downpull"));
			}else{
				lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_downpull"));
			}
		// Outside touches leave the dialog open as well.
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown only while the activity is not finishing. The dropdown and listeners
		// below are set up either way.
		if(!((Activity)context).isFinishing())
		{dialog.show();}
		// Needs parent, lemontextView, btnUserRegister and person_type from above, and creates
		// selectPopupWindow, which the next statement uses.
		initPopuWindow(context);
		// Dismissal by outside touch or by selection clears dropdownShown, so the pull button can
		// open the list again.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
					// Restores the down arrow that the tap listeners replace with an up arrow when
					// the list opens.
					lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_downpull"));
					}else{
						lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_downpull"));
					}
				selectPopupWindow.dismiss();
				dropdownShown = false;
			}
		});
		lemonbtnpull.setOnClickListener(new View.OnClickListener() {
			//进入下拉列表
			@Override
			public void onClick(View v) {
				TalsaRenLogUtil.i(TAG, "v.getId()");				
				TalsaRenLogUtil.i(TAG, v.getId()+"");
				TalsaRenLogUtil.i(TAG, "down:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_downpull"));
				TalsaRenLogUtil.i(TAG, "up:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));

				
				// Taps do nothing while the dropdown is shown.
				// Closing happens only through dismissal.
				if (!dropdownShown) {
					TalsaRenLogUtil.i(TAG, "此时向上");
					// The up arrow marks the open list. zh-style languages, where the two language
					// settings match, use the tw variant.
					if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
						lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_uppull"));
						}else{
							lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
						}
					// Places the popup under parent, shifted up 5 pixels so it overlaps the input
					// row's bottom edge.
					selectPopupWindow.showAsDropDown(parent, 0, -5);
					dropdownShown = true;
				} 
			}
		});
		//进入下拉列表
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on the input row acts like the pull button, with the same
				// dropdownShown check.
				TalsaRenLogUtil.i(TAG, "v.getId()");				
				TalsaRenLogUtil.i(TAG, v.getId()+"");
				TalsaRenLogUtil.i(TAG, "down:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_downpull"));
				TalsaRenLogUtil.i(TAG, "up:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
				
				if (!dropdownShown) {
					TalsaRenLogUtil.i(TAG, "此时向上");
					if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
						lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_uppull"));
						}else{
							lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
						}
					selectPopupWindow.showAsDropDown(parent, 0, -5);
					dropdownShown = true;
				} 
			}
		});
		//lemon登陆内容
		LayoutInflater inflater;
		// rootViewLogin stays null when the two languages differ. The popup below is built either
		// way and handed to the login click handler.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootViewLogin = null;
		if(TalsaRenStaticParameter.GAME_LANG.equals(TalsaRenStaticParameter.USER_LANG)){
		rootViewLogin = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_login"), null);}
	
		final PopupWindow popup_login = new PopupWindow(rootViewLogin, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// ADJUST_PAN pans the window so a focused field stays above the keyboard.
		// INPUT_METHOD_NEEDED lets the popup's fields take keyboard input.
		popup_login.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		popup_login.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		
		// Login itself is handled by LemonLoginClickTwice, which gets this popup and the caller's
		// listener.
		btnUserLogin.setOnClickListener(new LemonLoginClickTwice(context, popup_login, lemonloginCenterListener));
		
	}
	}
