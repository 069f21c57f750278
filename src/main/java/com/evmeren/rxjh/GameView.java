/*
 * Shows a plain screen naming the logged-in user and the game server, and passes input and one
 * engine message on to ModMudEngine. The constructor builds that label from loginData and
 * GlobalSettings, and it replaces the static sHandlerGameView, so nothing can be posted there
 * before a GameView exists. The view reports itself as a text editor, so typed text reaches it
 * through MInputConnection.
 */
package com.evmeren.rxjh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.TreeMap;

/**
 * The game's view. The native engine (ModMudEngine) renders the game; this view shows who plays on
 * which game server and hands input and engine messages on to it.
 */
public class GameView extends View {
	public static final String TAG = "RXJH";
	/**
	 * Each new GameView replaces this handler, and it stays null until the first one is built. Its
	 * messages run on the thread that built the view.
	 */
	public static Handler sHandlerGameView;

	public GameView(Context context, TreeMap<String, String> loginData) {
		super(context);
		// A null loginData gives an empty user id. A map with no "userId" key gives the text
		// "null", because TreeMap.get returns null and string concatenation prints it.
		setContentDescription("user " + (loginData == null ? "" : loginData.get("userId")) + " @ "
				+ GlobalSettings.mGameServer + ":" + GlobalSettings.mGameServerPort);
		setFocusable(true);
		setFocusableInTouchMode(true);
		sHandlerGameView = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other what is dropped. This code passes arg1 and the pic folder under
				// InitresView's resource directory to the engine.
				if (msg.what == 0x00FF0018) {
					ModMudEngine.onPicturesReady(msg.arg1, InitresView.getResDir() + "/pic/");
				}
			}
		};
	}

	public void OnInputEvent(int type, int param1, int param2) {
		ModMudEngine.onInputEvent(type, param1, param2);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
		return new MInputConnection(this, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(20, 40, 70));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(32);
		// The y value is the text baseline, so a 720-pixel-tall view draws the line with its
		// baseline at 360, starting 40 pixels in from the left.
		canvas.drawText(getContentDescription().toString(), 40, getHeight() / 2, paint);
	}
}
