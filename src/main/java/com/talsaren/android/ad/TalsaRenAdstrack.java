package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.unionconfig.TalsaRenUnionConfig;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Reports the SDK's actions (open, auto register, register) to the SDK server. The answer to the
 * "open" action carries the game's SDK settings, which are kept in the static fields below; the
 * Facebook ones also in the union config table, for a later start whose answer has none.
 */
public class TalsaRenAdstrack {
	private static final String TAG = "TalsaRenAdstrack";

	/** Role levels reported as AppsFlyer events, e.g. "10,20,30". */
	public static String lever;
	/** "iap" for Google Play, anything else for the web purchase page. */
	public static String purchase_type;
	/** 0 plain requests, 1 ticket requests (see TalsaRenHttpUtils). */
	public static int LemonRsaORNot;
	public static String AppId_fb;
	public static String APPSecret_fb;
	public static String callbackurl_fb;
	public static String FBaccess_token;
	public static String AdujustEventToken;
	public static int adjust_resume;

	/**
	 * Posts the "open" action, fills the settings from the answer's data and then reports the
	 * result to the init callback: 0 on success, the server's code or -1 otherwise.
	 */
	public static void initGet_adsTrack(Context context, String gameId, String unionId, String action, final TalsaRen.IInitCallbackListener listener) {
		TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.ADSTRACK_URL, params(context, gameId, unionId, action), "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(int code, String msg, String data) {
				TalsaRenLogUtil.i(TAG, "adsTrack open: " + code + " " + msg);
				if (code != 0) {
					listener.onComplete(code, msg);
					return;
				}
				try {
					JSONObject json = new JSONObject(data);
					lever = json.optString("lever", lever);
					purchase_type = json.optString("purchase_type", "");
					LemonRsaORNot = json.optInt("LemonRsaORNot", 0);
					AppId_fb = json.optString("AppId_fb", AppId_fb);
					APPSecret_fb = json.optString("APPSecret_fb", APPSecret_fb);
					callbackurl_fb = json.optString("callbackurl_fb", callbackurl_fb);
					FBaccess_token = json.optString("FBaccess_token", FBaccess_token);
					AdujustEventToken = json.optString("AdujustEventToken", AdujustEventToken);
					adjust_resume = json.optInt("adjust_resume", adjust_resume);
					if (json.has("AppId_fb"))
						TalsaRenStaticParameter.db.replace_unionConfig(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel,
								AppId_fb, APPSecret_fb, callbackurl_fb);
				} catch (Exception e) {
					TalsaRenLogUtil.i(TAG, "adsTrack data error: " + e.getMessage());
					listener.onComplete(-1, String.valueOf(e.getMessage()));
					return;
				}
				listener.onComplete(0, msg);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				listener.onComplete(-1, String.valueOf(e.getMessage()));
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				listener.onComplete(-1, String.valueOf(e.getMessage()));
			}

			@Override
			public void onIOException(IOException e) {
				listener.onComplete(-1, String.valueOf(e.getMessage()));
			}
		});
	}

	/** Posts an action (auto register, register); the answer is only logged. */
	public static void get_adsTrack(Context context, String gameId, String unionId, String action) {
		TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.ADSTRACK_URL, params(context, gameId, unionId, action), "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(int code, String msg, String data) {
				TalsaRenLogUtil.i(TAG, "adsTrack: " + code + " " + msg);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				TalsaRenLogUtil.i(TAG, "adsTrack: " + e.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				TalsaRenLogUtil.i(TAG, "adsTrack: " + e.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				TalsaRenLogUtil.i(TAG, "adsTrack: " + e.getMessage());
			}
		});
	}

	private static Bundle params(Context context, String gameId, String unionId, String action) {
		Bundle parameters = new Bundle();
		parameters.putString("game_id", gameId);
		parameters.putString("union_id", unionId);
		parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
		parameters.putString("action", action);
		parameters.putString("udid", TalsaRenStaticParameter.UUID);
		parameters.putString("adid", TalsaRenStaticParameter.LMGooggleID);
		parameters.putString("mac", TalsaRenUtil.getLocalMacAddress(context));
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);
		parameters.putString("lang", TalsaRenStaticParameter.GAME_LANG);
		return parameters;
	}
}
