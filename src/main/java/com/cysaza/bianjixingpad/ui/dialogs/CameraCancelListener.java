/*
 * Cancels the capture choice dialog from its complete button, without calling the capture
 * listener.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class CameraCancelListener implements View.OnClickListener {
	
	final CaptureChoiceDialog dialog;
	
	CameraCancelListener(final CaptureChoiceDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
