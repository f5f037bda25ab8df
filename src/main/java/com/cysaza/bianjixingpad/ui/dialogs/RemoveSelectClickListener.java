package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RemoveSelectClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	RemoveSelectClickListener(RemoveSelectDialog paramRemoveSelectDialog) {
		this.dialog = paramRemoveSelectDialog;
	}

	/**
	 * The callback runs before cancel. Remove-selected maps to onOptionOneFor.
	 */
	public void onClick(View paramView) {
		this.dialog.listener.onOptionOneFor(this.dialog);
		this.dialog.cancel();
	}
}
