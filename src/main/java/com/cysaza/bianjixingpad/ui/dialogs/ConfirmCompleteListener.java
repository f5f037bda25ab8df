/*
 * Closes the confirm dialog from its complete button. It reports onCancel only if confirm() was
 * called first.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ConfirmCompleteListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	
	ConfirmCompleteListener(final ConfirmDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.confirmed) {
			dialog.listener.onCancel(dialog);
		}
		dialog.cancel();
	}
}
