/*
 * Reports the isNew flag and the raw field text to the ProjectNameListener, then cancels; the text
 * is not trimmed or checked.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ProjectNameSaveClickListener implements View.OnClickListener {
	final ProjectNameDialog dialog;

	ProjectNameSaveClickListener(ProjectNameDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.listener.onNameEntered(this.dialog, this.dialog.isNew, this.dialog.nameInput.getText()
				.toString());
		this.dialog.cancel();
	}
}
