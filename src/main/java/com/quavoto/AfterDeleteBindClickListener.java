package com.quavoto;

import android.content.Context;

/**
 * Bind-account click set after a deletion; the same action as DropdownBindClickListener.
 */
class AfterDeleteBindClickListener extends DropdownBindClickListener {
	AfterDeleteBindClickListener(Context context) {
		super(context);
	}
}
