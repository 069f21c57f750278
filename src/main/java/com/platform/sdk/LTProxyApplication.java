package com.platform.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.bh.sdk.IApplicationListener;
import com.bh.sdk.UnionSDKInterface;
import com.talsaren.android.TalsaRen;

/**
 * Only onProxyCreate does work: it calls TalsaRen.Afinit with the Application from
 * UnionSDKInterface. The other hooks are empty.
 */
public class LTProxyApplication implements IApplicationListener {
	
	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onProxyCreate() {
		Log.d(PlatformSDK.TAG,"init af start");
		TalsaRen.Afinit(UnionSDKInterface.getInstance().getApplication());
		Log.d(PlatformSDK.TAG,"init af end");
	}

	@Override
	public void onProxyAttachBaseContext(Context base) {
		
	}
	
}
