/*
 * Keeps the dialog's selectedMode in step with the checked radio button. The first mode button
 * gives 0 and the second gives 1. Any other id, including the third button, gives 2.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.widget.RadioGroup;

import com.cysaza.bianjixingpad.R;

class ScreenModeCheckListener implements RadioGroup.OnCheckedChangeListener {
	final ScreenSizeDialog dialog;

	ScreenModeCheckListener(ScreenSizeDialog dialog) {
		this.dialog = dialog;
	}

	public void onCheckedChanged(RadioGroup radiogroup, int i) {
		if (i == R.id.btn_screenmode1)
			dialog.selectedMode = 0;
		else if (i == R.id.btn_screenmode2)
			dialog.selectedMode = 1;
		else
			dialog.selectedMode = 2;
	}
}
