package com.quavoto;

import android.content.Context;
import android.view.View;

import com.quavoto.authorization.TalsaRenLemonRegist;

/**
 * Register button of the account dialog for every other account type: closes the dialog and
 * opens the register page.
 */
class DropdownRegistClickListener implements View.OnClickListener {
	private final Context context;

	DropdownRegistClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		TalsaRenLemonLoginCenterTwice.dialog.dismiss();
		TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
	}
}
