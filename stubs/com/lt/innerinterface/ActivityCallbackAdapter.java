// Stand-in for the share SDK core's com.lt.innerinterface.ActivityCallbackAdapter: a channel overrides what
// it needs of the activity callbacks LtsSdkInterface hands on.
package com.lt.innerinterface;

import android.content.Intent;

public class ActivityCallbackAdapter {

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
