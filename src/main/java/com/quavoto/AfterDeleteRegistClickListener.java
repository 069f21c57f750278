package com.quavoto;

import android.content.Context;

/**
 * Register click set after a deletion; the same action as DropdownRegistClickListener.
 */
class AfterDeleteRegistClickListener extends DropdownRegistClickListener {
	AfterDeleteRegistClickListener(Context context) {
		super(context);
	}
}
