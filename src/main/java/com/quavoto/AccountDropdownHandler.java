/*
 * Reacts to messages posted from the account dropdown of TalsaRenLemonLoginCenterTwice. Message 1
 * makes the chosen row the current account, and message 2 asks whether to delete a row. All state
 * it touches is static on TalsaRenLemonLoginCenterTwice: the row list mOriginalValues, the
 * person_* fields, the text field, its icon, the popup and the register button. For message 1 the
 * order is: copy the row into person_*, store it in the database, close the popup, restyle the
 * field and icon by GAME_LANG and type, then relabel and rewire the button. The deletion itself is
 * done later by DeleteAccountConfirmListener, which receives the same message Bundle.
 */
package com.quavoto;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;

class AccountDropdownHandler extends Handler {
	/**
	 * Used to look up drawables by name, and as the owner of the delete dialog and of the click
	 * listeners created here.
	 */
	private final Context context;

	AccountDropdownHandler(Context context)
    {
      this.context = context;
    }
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      Bundle data = message.getData();
      switch (message.what)
      {
      // Messages whose what is neither 1 nor 2 are ignored; listing default first changes nothing,
      // since the switch matches by value.
      default:
        break;
      
      case 1:
        // selIndex is the dropdown row in mOriginalValues; Bundle.getInt returns 0 for a missing
        // key, so a message without it selects the first row.
        int selIndex = data.getInt("selIndex");
   
        TalsaRenLemonLoginCenterTwice.lemontextView.setText(TalsaRenLemonLoginCenterTwice.mOriginalValues.get(selIndex).getNick_name());
        // person_type drives every styling branch and the button choice below, so it has to be set
        // before them.
        TalsaRenLemonLoginCenterTwice.person_type = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(selIndex).getType();
        TalsaRenLemonLoginCenterTwice.person_nick = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(selIndex).getNick_name();
        TalsaRenLemonLoginCenterTwice.person_name = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(selIndex).getName();
        TalsaRenLemonLoginCenterTwice.person_pwd = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(selIndex).getPwd();
        TalsaRenLemonLoginCenterTwice.person_uid = TalsaRenLemonLoginCenterTwice.mOriginalValues.get(selIndex).getUser_id();
        	
     
        // On the first selection, when the table has no row, the account is inserted; every later
        // selection updates it with the same five values.
        if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0)
        {
          TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice(TalsaRenLemonLoginCenterTwice.person_type, TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, TalsaRenLemonLoginCenterTwice.person_uid);
        }
        else
        {
          TalsaRenStaticParameter.db.updateLemonDataTwice(TalsaRenLemonLoginCenterTwice.person_type, TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, TalsaRenLemonLoginCenterTwice.person_uid);
        }

        
        TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
        // The styling blocks run in order, so a later match overrides an earlier one. Under
        // "zh-tw" the block for all languages except "zh-tw5" also runs and replaces the icon set
        // here, and for "lemon" the colour too. For example, a "lemon" row under "zh-tw" ends with
        // white text and the foreign icon.
        if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw"))
        {
        	if (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon"))
        	{
                TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
                TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_tw_icon"));
        	}
        	if (TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))
        	{
                TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_tw_icon"));
                TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.RED);
        	}
        }
        if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
        {
        	if (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon"))
        	{
                TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
                TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_login_head"));
        	}
        	if (TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))
        	{
                TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_login_head"));
                TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.RED);
        	}
            // These two types are styled only under "zh-tw5"; under any other language they keep
            // the colour and icon the field already had.
            if ((TalsaRenLemonLoginCenterTwice.person_type.equals("googlesg")) || (TalsaRenLemonLoginCenterTwice.person_type.equals("facebooksg")))
            { 
              TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
              TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_login_head"));
            }
        
        }
        // Runs for every GAME_LANG except "zh-tw5", "zh-tw" included.
        if (!TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
        {
        	if (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon"))
        	{
                 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_lemon_foreign_icon"));

        		TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.WHITE);
        	}
        	if (TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))
        	{
                 TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_lemon_foreign_icon"));
        		TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.RED);
        	}
        }
        // The blocks above only handle "lemon", "guest", "googlesg" and "facebooksg", so
        // "facebook" and "googleplus" are styled only here: the head icon under "zh-tw5" and the
        // plain icon otherwise.
        if (TalsaRenLemonLoginCenterTwice.person_type.equals("facebook"))
        {
          TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);  
          if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
          {
              TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_tw_facebook_head"));

          }else{
              TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_facebook_icon"));

          }
        }
        if (TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus"))
        {
          TalsaRenLemonLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);  
          if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
          {
              TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_tw_googleplus_head"));

          }else{
              TalsaRenLemonLoginCenterTwice.EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_talsaren_google_icon"));

          }
        }
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "此时textview上类型：" + TalsaRenLemonLoginCenterTwice.person_type);
        // These three types get the bind-account button: white text, the fast-login background,
        // the bind label and DropdownBindClickListener. Every other type, "lemon" included, gets
        // the register label and DropdownRegistClickListener.
        if ((TalsaRenLemonLoginCenterTwice.person_type.equals("guest"))||(TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus"))||(TalsaRenLemonLoginCenterTwice.person_type.equals("facebook")))
        {
            TalsaRenLemonLoginCenterTwice.btnUserRegister.setTextColor(Color.WHITE);
            TalsaRenLemonLoginCenterTwice.btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context, "com_funapps_fastlogin_selector"));
            TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(this.context, TalsaRenLemonLoginCenterTwice.btnUserRegister);
            TalsaRenLemonLoginCenterTwice.btnUserRegister.setOnClickListener(new DropdownBindClickListener(this.context));

         
        }
        else
        {
          
        	// The register variant sets no background, so after a bind-variant selection the
        	// fast-login background stays; only its text colour depends on language, black for
        	// "zh-tw" and white otherwise.
        	if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw"))
        	{
                TalsaRenLemonLoginCenterTwice.btnUserRegister.setTextColor(Color.BLACK);

        	}else{
                TalsaRenLemonLoginCenterTwice.btnUserRegister.setTextColor(Color.WHITE);

        	}
        	TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(this.context, TalsaRenLemonLoginCenterTwice.btnUserRegister);
            TalsaRenLemonLoginCenterTwice.btnUserRegister.setOnClickListener(new DropdownRegistClickListener(this.context));
         
        }
        break;
      case 2:
    	// The Bundle is handed over unchanged, so the confirm listener reads "delIndex" from it
    	// only when the positive button is pressed; the title and button labels come from
    	// TalsaRenStaticParameter.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(TalsaRenStaticParameter.NOTICE_LANAGE_14);
        builder.setPositiveButton(TalsaRenStaticParameter.NOTICE_LANAGE_10, new DeleteAccountConfirmListener(data,this.context));
        builder.setNegativeButton(TalsaRenStaticParameter.NOTICE_LANAGE_11, new DeleteAccountCancelListener());
        builder.create().show();
      }
    }
}
