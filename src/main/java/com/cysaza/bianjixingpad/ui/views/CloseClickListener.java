/*
 * Click listener that dismisses the given SpinnerDialog; SpinnerDialog attaches it to its close
 * button.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final SpinnerDialog dialog;

	CloseClickListener(SpinnerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
