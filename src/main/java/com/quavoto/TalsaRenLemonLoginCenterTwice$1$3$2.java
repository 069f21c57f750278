package com.quavoto;

import android.content.Context;

/**
 * Register click set after a deletion; the same action as TalsaRenLemonLoginCenterTwice$1$2.
 */
class TalsaRenLemonLoginCenterTwice$1$3$2 extends TalsaRenLemonLoginCenterTwice$1$2 {
	TalsaRenLemonLoginCenterTwice$1$3$2(TalsaRenLemonLoginCenterTwice$1$3 outer, Context context) {
		super(outer.outer, context);
	}
}
