package com.quavoto;

import android.content.DialogInterface;

/**
 * Cancel action of the delete-account dialog: closes it and keeps the account.
 */
class TalsaRenLemonLoginCenterTwice$1$4 implements DialogInterface.OnClickListener {
	final TalsaRenLemonLoginCenterTwice$1 outer;

	TalsaRenLemonLoginCenterTwice$1$4(TalsaRenLemonLoginCenterTwice$1 outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
