/*
 * Click handler that reports option one to the RemoveSelectDialog's listener first, and only then
 * cancels the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OptionOneClickListener implements View.OnClickListener {
	final RemoveSelectDialog dialog;

	OptionOneClickListener(RemoveSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.listener.onOptionOne();
		dialog.cancel();
	}
}
