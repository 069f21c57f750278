// Stand-in for the union SDK host's Application: records itself for UnionSDKInterface.getApplication and
// calls the plug-in's application hooks (com.platform.sdk.LTProxyApplication).
package com.bh.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.platform.sdk.LTProxyApplication;

public class LTUnionApplication extends Application {
	private final IApplicationListener proxyApplication = new LTProxyApplication();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		UnionSDKInterface.getInstance().application = this;
		proxyApplication.onProxyAttachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		proxyApplication.onProxyCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		proxyApplication.onProxyConfigurationChanged(newConfig);
	}
}
