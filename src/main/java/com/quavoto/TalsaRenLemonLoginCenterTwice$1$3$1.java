package com.quavoto;

import android.content.Context;

/**
 * Bind-account click set after a deletion; the same action as TalsaRenLemonLoginCenterTwice$1$1.
 */
class TalsaRenLemonLoginCenterTwice$1$3$1 extends TalsaRenLemonLoginCenterTwice$1$1 {
	TalsaRenLemonLoginCenterTwice$1$3$1(TalsaRenLemonLoginCenterTwice$1$3 outer, Context context) {
		super(outer.outer, context);
	}
}
