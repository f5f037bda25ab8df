package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RemoveAllClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	RemoveAllClickListener(RemoveSelectDialog paramRemoveSelectDialog) {
		this.dialog = paramRemoveSelectDialog;
	}

	/**
	 * The callback runs before cancel. Remove-all maps to onOptionTwoFor.
	 */
	public void onClick(View paramView) {
		this.dialog.listener.onOptionTwoFor(this.dialog);
		this.dialog.cancel();
	}
}
