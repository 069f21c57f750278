// Stand-in for the share SDK core's com.lt.outinterface.LtsSdkInterface: the app hands its activity results
// to onActivityResult, which passes them on to the listener a share channel set.
package com.lt.outinterface;

import android.content.Intent;

import com.lt.innerinterface.ActivityCallbackAdapter;

public class LtsSdkInterface {

	private static LtsSdkInterface instance;
	private ActivityCallbackAdapter activityCallBackListener;

	public static synchronized LtsSdkInterface getInstance() {
		if (instance == null) {
			instance = new LtsSdkInterface();
		}
		return instance;
	}

	public void setActivityCallBackListener(ActivityCallbackAdapter listener) {
		activityCallBackListener = listener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallBackListener != null) {
			activityCallBackListener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
