/*
 * Removes one saved account when the delete dialog is confirmed, and keeps the dropdown and the
 * field in step. onClick deletes the row's user id from both account tables, clears the field if
 * that account was shown, then drops the row from mOriginalValues and refreshes optionsAdapter. If
 * the field is then empty, the first remaining row becomes the shown account, and the field, icon
 * and register button are restyled much as the dropdown handler does on a selection. When exactly
 * one row is left, both windows close and the first-stage login center opens instead.
 */
package com.quavoto;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;

/**
 * Confirm action of the delete-account dialog built in the handler's case 2. It reads "delIndex"
 * from that message's Bundle and changes only static views and fields of
 * TalsaRenLemonLoginCenterTwice, so it has to run on the thread that owns those views.
 */
class DeleteAccountConfirmListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * The Bundle of the message that opened the dialog; only "delIndex" is read from it, at click
	 * time.
	 */
	private final Bundle data;
	private final Context context;

	DeleteAccountConfirmListener(Bundle data, Context context)
    {
      this.data=data;
      this.context=context;
    }
    public void onClick(DialogInterface dialog, int whichButton)
    {
      // delIndex indexes mOriginalValues as the list stands when the dialog is confirmed, and
      // every lookup of that row below comes before the row is removed.
      int delIndex = this.data.getInt("delIndex");
      TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "要删除的对应userid：" + TalsaRenLemonLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id());
      // Both tables are asked to delete by the same user id, which is read from the list row, so
      // this has to happen before that row is removed.
      TalsaRenStaticParameter.db.delete_lemonaccount(TalsaRenLemonLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id());
      TalsaRenStaticParameter.db.delete_lemonaccountTwice(TalsaRenLemonLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id());
      // If the deleted account is the one shown in the field, the text, the current type and the
      // icon are cleared.
      if (TalsaRenLemonLoginCenterTwice.mOriginalValues.get(delIndex).getUser_id().equals(TalsaRenLemonLoginCenterTwice.editText_userid))
      {
        TalsaRenLemonLoginCenterTwice.lemontextView.setText("");
        TalsaRenLemonLoginCenterTwice.person_type = null;
        TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundColor(Color.TRANSPARENT);
      }
      TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
      // The removal must follow the id comparison above, which still reads the row at delIndex;
      // notifyDataSetChanged then makes the dropdown show the shortened list.
      TalsaRenLemonLoginCenterTwice.mOriginalValues.remove(delIndex);
      TalsaRenLemonLoginCenterTwice.optionsAdapter.notifyDataSetChanged();
      // A replacement is picked only when the field is empty, which is the case after the shown
      // account was deleted; deleting another row leaves the field as it was. Example: rows A, B
      // and C with B shown; deleting B clears the field, leaves A and C, and A becomes the shown
      // account.
      if ((TalsaRenLemonLoginCenterTwice.lemontextView.getText().equals("")) || (TalsaRenLemonLoginCenterTwice.lemontextView.getText().equals(null)))
      {
         // Row 0, after the removal, becomes the current account; person_uid is not assigned here,
         // unlike in the dropdown handler.
         TalsaRenLemonLoginCenterTwice.person_nick = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(0).getNick_name();
         TalsaRenLemonLoginCenterTwice.person_type = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(0).getType();
         TalsaRenLemonLoginCenterTwice.person_name = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(0).getName();
         TalsaRenLemonLoginCenterTwice.person_pwd = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(0).getPwd();
         TalsaRenLemonLoginCenterTwice.lemontextView.setText(TalsaRenLemonLoginCenterTwice.person_nick);
         TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
         // This block and the next one never both run, since one needs "zh-tw5" and the other its
         // absence.
         if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
         {
           if (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon"))
           {
             TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
             TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_login_head"));
           }
           if (TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))
           {
             TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.RED);
             TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_login_head"));
           }
           // Under "zh-tw5" these two types get red text and the login head icon here.
           if ((TalsaRenLemonLoginCenterTwice.person_type.equals("googlesg")) || (TalsaRenLemonLoginCenterTwice.person_type.equals("facebooksg")))
           { 
             TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.RED);
             TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_login_head"));
           }
         }
        
         if (!TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
         {
        	 if (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon"))
        	 {
        		 TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.WHITE);
        		 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_lemon_foreign_icon"));
        	 }
        	 if (TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))
        	 {
        		 TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.RED);
        		 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_lemon_foreign_icon"));
        	 }
         }
         // Here the Facebook and Google head icons are chosen under "zh-tw", and under every other
         // language, "zh-tw5" included, the plain icons are used.
         if (TalsaRenLemonLoginCenterTwice.person_type.equals("facebook"))
         {
        	 if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw"))
        	 {
        		 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_tw_facebook_head"));
        	 }else{
                 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_facebook_icon"));

        	 }
          
           TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
         }
         // A "twitter" row gets its own icon and white text; for the button it counts like any
         // other register type.
         if (TalsaRenLemonLoginCenterTwice.person_type.equals("twitter"))
         {
          
           TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_twitter_icon"));
           TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.WHITE);
         }
         if (TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus"))
         {
        	 if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw"))
        	 {
        		 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_tw_googleplus_head"));
        	 }else{
                 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_google_icon"));

        	 }
          
           TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
         }
       
         // This block sets the label and background and the next one sets the click listener, both
         // for the same three types. The register branch changes only the label, so the button's
         // text colour and background stay as they were.
         if ((TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))||(TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus"))||(TalsaRenLemonLoginCenterTwice.person_type.equals("facebook")))
        {
        	
             TalsaRenLemonLoginCenterTwice.btnUserRegister.setTextColor(Color.WHITE);
             TalsaRenLemonLoginCenterTwice.btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_fastlogin_selector"));
             TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(this.context, TalsaRenLemonLoginCenterTwice.btnUserRegister);
        	 
         }else{
          
          TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(this.context, TalsaRenLemonLoginCenterTwice.btnUserRegister);
         }
       
         if ((TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))||(TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus"))||(TalsaRenLemonLoginCenterTwice.person_type.equals("facebook")))
         {
          
        	 TalsaRenLemonLoginCenterTwice.btnUserRegister.setOnClickListener(new DropdownBindClickListener(this.context));
         }
          else
         {
          
          
           TalsaRenLemonLoginCenterTwice.btnUserRegister.setOnClickListener(new DropdownRegistClickListener(this.context));
         }
       
       }
       TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "列表长度：" + TalsaRenLemonLoginCenterTwice.mOriginalValues.size());
       // Checked after the removal and apart from the empty-field branch. Example: with rows A and
       // B, deleting either one leaves one row, so the popup and the login dialog close and
       // TalsaRenLemonLoginCenterFirst opens with the listener held in TalsaRenLemonLoginCenter.
       if (TalsaRenLemonLoginCenterTwice.mOriginalValues.size() == 1)
       {
         TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
         // This is the static dialog of TalsaRenLemonLoginCenterTwice, not the dialog parameter
         // passed to onClick.
         TalsaRenLemonLoginCenterTwice.dialog.dismiss();
         TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(this.context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
       }
    }
}
