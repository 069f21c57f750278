// Stand-in for Google Play in-app billing's IabResult: a billing response code and its message.
package com.iap.googleinapp.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public String getMessage() {
		return mMessage;
	}
}
