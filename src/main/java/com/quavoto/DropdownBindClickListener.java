package com.quavoto;

import android.content.Context;
import android.view.View;

import com.quavoto.authorization.TalsaRenLemonBindAccount;

/**
 * Register button of the account dialog while the chosen account is a guest, Google or Facebook
 * one: closes the dialog and opens the bind-account page.
 */
class DropdownBindClickListener implements View.OnClickListener {
	private final Context context;

	DropdownBindClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		TalsaRenLemonLoginCenterTwice.dialog.dismiss();
		TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
	}
}
