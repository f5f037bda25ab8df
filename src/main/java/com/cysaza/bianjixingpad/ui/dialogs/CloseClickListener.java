/*
 * Click handler that only cancels the SaveOptionsDialog it was built with and takes no other
 * action.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final SaveOptionsDialog dialog;

	CloseClickListener(SaveOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
	}
}
