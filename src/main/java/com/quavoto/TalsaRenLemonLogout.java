/*
 * Deletes the stored account records, rereads the account table and tells the listener whether any
 * row remains. Results pass through static fields shared by every call.
 */
package com.quavoto;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

public class TalsaRenLemonLogout {
	private static final  String TAG = "TalsaRenLemonLogout";
	private static String logout_type;
	private static String logout_name;
	private static String logout_pwd;
	private static Cursor db_account;
	public static void logout(Context context,TalsaRen.ILogoutListener Logout_Listener){
		 // Reset first so values read by an earlier call cannot make this call report failure.
		 logout_type = logout_name = logout_pwd = null;
		 TalsaRenStaticParameter.db.delete_lemonaccount();
         TalsaRenStaticParameter.db.delete_lemonaccountTwice();
         try
         {
		 db_account = TalsaRenStaticParameter.db.select_lemonaccount_Cursor();
		 int count = db_account.getCount();
		 for(int i=0;i<count;i++){
		 if(db_account != null){
	         // The first outer pass consumes every row, so later passes find the cursor at its
	         // end; the fields keep the last row read.
	         while (db_account.moveToNext()) {
	        int nameColumnIndex_type = db_account.getColumnIndex("type");
	        int nameColumnIndex_name = db_account.getColumnIndex("account");
	        int nameColumnIndex_pwd = db_account.getColumnIndex("pwd");
                 logout_type = db_account.getString(nameColumnIndex_type);
                 logout_name = db_account.getString(nameColumnIndex_name);
                 logout_pwd = db_account.getString(nameColumnIndex_pwd);
                 Log.d(TAG, logout_type);
                 Log.d(TAG, logout_name);
	                }	
	              }
		 }
		       // logout succeeded only if no stored account is left
		       if(logout_name == null && logout_pwd == null){
		    		   Logout_Listener.onComplete(0,"注销成功");
	              }else{
		    	  Logout_Listener.onComplete(1,"注销失败");
	              }
         }catch(Exception e)
         {

		            // On an exception the listener is not called.
		            TalsaRenExceptionUtil.handle(e);
         }
         finally
         {

		 // Runs whether or not reading failed, releasing the cursor.
		 if(db_account != null)
		 {
		            db_account.close();
		            }

		  }
		 
	}
}
