/*
 * Forwards app analytics events to AppsFlyer and the Facebook SDK through static methods that take
 * an Android Context. Each SDK call sits in its own try block that prints and swallows any
 * exception, so a failure in one tracker never stops the other or reaches the caller. A purchase
 * goes to both trackers, while login and app activation go to Facebook only. Login is sent only
 * when the token held in TalsaRenAdstrack is set.
 */
package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports purchase, login and init events to AppsFlyer and Facebook.
 */
public class TalsaRenADSetting {
	private static final String TAG = "TalsaRenADSetting";

	public static void adPurchase(Context context, String commodityID, String currency, String amount,long revenue, String commodityType){
		TalsaRenLogUtil.i(TAG, "LemonAD\u5546\u54c1ID\uff1a" + commodityID);
		TalsaRenLogUtil.i(TAG, "LemonAD\u8d27\u5e01\u7c7b\u578b\uff1a" + currency);
		TalsaRenLogUtil.i(TAG, "LemonAD\u8d27\u5e01\u94b1\u6570\uff1a" + amount);

		/*AppsFlyer*/
		try {
			// The currency code is set on the shared AppsFlyer instance before tracking, and it is
			// also repeated in the event map.
			AppsFlyerLib.getInstance().setCurrencyCode(currency);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", amount);
			eventValue.put("af_content_type", commodityType);
			eventValue.put("af_content_id", commodityID);
			eventValue.put("af_currency", currency);
			AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}	

		/*FB*/
		try{
			AppEventsLogger logger=AppEventsLogger.newLogger(context);
			// Currency.getInstance throws IllegalArgumentException for a code that is not a valid
			// ISO 4217 code, which also skips the add-to-cart event below.
			logger.logPurchase(BigDecimal.valueOf(revenue),Currency.getInstance(currency));

			Bundle parameters = new Bundle();
			parameters.putString("fb_currency",amount);
			parameters.putString("fb_content_type",commodityType);
			parameters.putString("fb_content_id",commodityID);
			logger.logEvent("fb_mobile_add_to_cart", revenue, parameters);
			TalsaRenLogUtil.i(TAG, "FB Add to cart event.amount:"+revenue);
			TalsaRenLogUtil.i(TAG, "FB Add to cart event.currency:"+currency);
			TalsaRenLogUtil.i(TAG, "FB Add to cart event");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so the login event is skipped in either
	 * case.
	 */
	public static void adLogin(Context context){
		if (!TextUtils.isEmpty(TalsaRenAdstrack.AdujustEventToken)){
			/*FB*/
			try{
				AppEventsLogger logger=AppEventsLogger.newLogger(context);
				logger.logEvent("login");
				TalsaRenLogUtil.i(TAG, "FB Add to login event");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public static void adInit(Context context){
		try{
			AppEventsLogger logger=AppEventsLogger.newLogger(context);
			logger.logEvent("fb_mobile_activate_app");
			TalsaRenLogUtil.i(TAG, "FB Add to init event");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void adLevelEvent(Context context) {
		try {
			TalsaRenLogUtil.i(TAG, "adLevelEvent--adjust--OK");
		} catch (Exception e) {
			e.printStackTrace();
			TalsaRenLogUtil.i(TAG, "adLevelEvent--adjust--Exception:"+e.getMessage());
		}
	}

}
