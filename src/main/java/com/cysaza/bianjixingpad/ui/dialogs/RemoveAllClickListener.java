/*
 * Reports the remove-all click to the callback's onOptionTwoFor, then cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RemoveAllClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	RemoveAllClickListener(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.listener.onOptionTwoFor(this.dialog);
		this.dialog.cancel();
	}
}
