package com.quavoto;

import android.content.DialogInterface;

/**
 * Cancel action of the delete-account dialog: closes it and keeps the account.
 */
class DeleteAccountCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
