/*
 * Starts Facebook login by making sure the Facebook app id, secret and callback URL are in
 * TalsaRenAdstrack's static fields, storing the caller's listener on TalsaRen, then showing the
 * Facebook authorization dialog. When the id is already set, the dialog opens at once. Otherwise
 * the three values are first read from the union-config table (keys number1 to number3).
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonFaceBookHttpAuthorizationObject;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

public class TalsaRenLemonBtnFacebook {
	private static final String TAG="TalsaRenLemonBtnFacebook";
	public static void TalsaRenLemonbtnfacebook(
			final Context ctx,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener
			){

		if(TalsaRenAdstrack.AppId_fb==null){
			// Values are loaded only when isHaveColumn returns false. When it returns true, no
			// dialog is shown and the listener is neither stored nor called.
			if(!TalsaRenStaticParameter.db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel)){
				TalsaRenLogUtil.i(TAG, "sqlite中有facebook对应的数据");
				HashMap map=TalsaRenStaticParameter.db.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel);
				TalsaRenAdstrack.AppId_fb=map.get("number1").toString();
				TalsaRenAdstrack.APPSecret_fb=map.get("number2").toString();
				TalsaRenAdstrack.callbackurl_fb=map.get("number3").toString();
				TalsaRenLogUtil.i(TAG, "从数据库取facebook数据："+map.get("number1").toString());  
				TalsaRenLogUtil.i(TAG, "从数据库取facebook数据："+map.get("number3").toString());
				TalsaRen.iLemonLoginCenterListener=lemonloginCenterListener;
				// ctx must really be an Activity, or this cast throws ClassCastException; the same
				// holds for the branch below.
				new TalsaRenLemonFaceBookHttpAuthorizationObject((Activity) ctx,lemonloginCenterListener).show();
			}
		}else{
			TalsaRen.iLemonLoginCenterListener=lemonloginCenterListener;
			new TalsaRenLemonFaceBookHttpAuthorizationObject((Activity) ctx,lemonloginCenterListener).show();
		}
	
	}

}
