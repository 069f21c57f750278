// Stand-in for the union SDK's plug-in application hooks (com.bh.sdk.IApplicationListener).
package com.bh.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

	void onProxyAttachBaseContext(Context base);

	void onProxyCreate();

	void onProxyConfigurationChanged(Configuration newConfig);
}
