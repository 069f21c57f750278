/*
 * Forwards committed IME text to GameView one Unicode code point at a time, so a surrogate pair
 * arrives as one value. The constructor casts targetView, so it must be a GameView.
 */
package com.evmeren.rxjh;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class MInputConnection extends BaseInputConnection {
	private GameView mView;

	public MInputConnection(View targetView, Boolean fullEditor) {
		super(targetView, fullEditor);
		mView = (GameView) targetView;
	}
	
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {  
	    String str = text.toString();
	    
	   int charLen = str.codePointCount(0, str.length());
	   int offset = 0;
	   for (int i=0; i<charLen; i++){
		   int unicode = str.codePointAt(offset);
		   // Advances by one char, or by two for a supplementary code point.
		   offset += Character.charCount(unicode);
		   // send each code point as a unicode input event
		   mView.OnInputEvent(6,0,unicode);
	   }
	    
	    return true;

	}
}
