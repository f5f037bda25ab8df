/*
 * Reports the remove-select click to the callback's onOptionOneFor, then cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RemoveSelectClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	RemoveSelectClickListener(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.listener.onOptionOneFor(this.dialog);
		this.dialog.cancel();
	}
}
