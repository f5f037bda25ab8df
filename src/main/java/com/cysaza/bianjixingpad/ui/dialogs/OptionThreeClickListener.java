/*
 * Click handler that reports option three to the RemoveSelectDialog's listener first, and only
 * then cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OptionThreeClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	OptionThreeClickListener(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.listener.onOptionThree();
		dialog.cancel();
	}
}
