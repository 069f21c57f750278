package com.quavoto;

import android.content.Context;
import android.view.View;

import com.quavoto.authorization.TalsaRenLemonRegist;

/**
 * Register button of the account dialog for every other account type: closes the dialog and
 * opens the register page.
 */
class TalsaRenLemonLoginCenterTwice$1$2 implements View.OnClickListener {
	final TalsaRenLemonLoginCenterTwice$1 outer;
	private final Context context;

	TalsaRenLemonLoginCenterTwice$1$2(TalsaRenLemonLoginCenterTwice$1 outer, Context context) {
		this.outer = outer;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		TalsaRenLemonLoginCenterTwice.dialog.dismiss();
		TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
	}
}
