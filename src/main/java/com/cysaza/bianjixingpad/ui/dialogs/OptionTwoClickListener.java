/*
 * Click handler that reports option two to the RemoveSelectDialog's listener first, and only then
 * cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OptionTwoClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	OptionTwoClickListener(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.listener.onOptionTwo();
		dialog.cancel();
	}
}
