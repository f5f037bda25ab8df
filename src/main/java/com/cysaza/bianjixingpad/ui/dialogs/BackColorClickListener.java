/*
 * Opens a color picker that starts from the dialog's current backcolor. The chosen color comes
 * back through BackColorPickListener, which writes it into the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class BackColorClickListener implements View.OnClickListener {
	final TextSettingDialog target;

	BackColorClickListener(TextSettingDialog textsettingdialog) {
		super();
		target = textsettingdialog;
	}

	@Override
	public void onClick(View v) {
		ColorPickerDialog dialog = new ColorPickerDialog(target.context, target.backcolor, new BackColorPickListener(this));
		dialog.show();
	}

}
