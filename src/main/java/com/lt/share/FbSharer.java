/*
 * Facebook share agent singleton: init stores the Activity and initializes FbShareFunction, and
 * share passes that stored Activity with the share info to FbShareFunction, so init must run
 * before share.
 */
package com.lt.share;

import android.app.Activity;

import com.lt.innerinterface.IshareAgent;
import com.lt.innerinterface.ShareInfo;
import com.lt.outinterface.ShareListener;
import com.lt.sharechannel.FbShareFunction;

public class FbSharer implements IshareAgent{

	private Activity context;
	private static FbSharer instance;
	
	private FbSharer() {
		
	}
	
	public static FbSharer getInstance() {
		if (instance == null) {
			instance = new FbSharer();
		}
		return instance;
	}
	
	@Override
	public void init(Activity context){
		// Kept for share; a later init call replaces it.
		this.context=context;
		FbShareFunction.getInstance().init(context);
	}
	@Override
	public void share(ShareInfo shareinfo,ShareListener listener,boolean shareStyle) {
		FbShareFunction.getInstance().share(context, shareinfo, listener,shareStyle);
	}
	
}
