/*
 * Builds a flat Bundle from the event code and TalsaRenStaticParameter's login and game ids, then
 * posts it asynchronously. The method returns before the server answers. The four IRequestListener
 * callbacks are folded into the single ILemonAddEventLogListener.onComplete. The server's data
 * string is not passed on.
 */
package com.quavoto.event;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Posts one game event of the logged-in user to the SDK server and hands the server's code and
 * message to the listener, on the request's thread. A failed request reports code -1 with the
 * error.
 */
public class TalsaRenAddEventLog {
	private static final String TAG = "TalsaRenAddEventLog";

	public static void talsaRenAddEventLog(Context context, int event_code, final TalsaRen.ILemonAddEventLogListener listener) {
		Bundle params = new Bundle();
		// The code is sent as its decimal text, for example 1005 becomes "1005".
		params.putString("event_code", String.valueOf(event_code));
		// The user id is read from static state at call time. A call made before login sends
		// whatever LOGIN_AUTH_USERID holds at that moment.
		params.putString("user_id", TalsaRenStaticParameter.LOGIN_AUTH_USERID);
		params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
		params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
		params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
		params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
		params.putString("udid", TalsaRenStaticParameter.UUID);
		params.putString("v", "Android2.1.0");
		TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.ADD_EVENT_URL, params, "POST", new TalsaRen.IRequestListener() {

			@Override
			public void onComplete(int code, String message, String data) {
				TalsaRenLogUtil.i(TAG, "add event:" + code + " " + message);
				listener.onComplete(code, message);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				// -1 marks a local failure. The listener cannot tell the three exception kinds
				// apart, since only the message is passed on.
				listener.onComplete(-1, e.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				listener.onComplete(-1, e.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				listener.onComplete(-1, e.getMessage());
			}
		});
	}
}
