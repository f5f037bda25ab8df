/*
 * Handles the picker's complete button: it reports onCancel to the listener and closes the dialog,
 * sending no color.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ColorPickerOkListener implements View.OnClickListener {
	final ColorPickerDialog picker;
	
	ColorPickerOkListener(final ColorPickerDialog picker) {
		this.picker = picker;
	}
	
	@Override
	public void onClick(View v) {
		picker.listener.onCancel(picker);
		picker.cancel();
	}
}
