/*
 * Opens a file chooser limited to .jpg, .png, .bmp and .gif files; the chosen file goes to an
 * ImageFileListener, which sets it as the user logo.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OpenClickListener implements View.OnClickListener {

	 final SettingDialog dialog;

	OpenClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		FileDialog fileDialog = new FileDialog(dialog.context, "",
				new ImageFileListener(this));
		fileDialog.showWithFilter(new String[] { ".jpg", ".png", ".bmp",
				".gif" });
	}

}
