// Stand-in for the share SDK core's com.lt.innerinterface.IshareAgent: what each share channel offers.
package com.lt.innerinterface;

import android.app.Activity;

import com.lt.outinterface.ShareListener;

public interface IshareAgent {
	void init(Activity context);

	void share(ShareInfo shareinfo, ShareListener listener, boolean shareStyle);
}
