package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ProjectNameSaveClickListener implements View.OnClickListener {
	final ProjectNameDialog dialog;

	ProjectNameSaveClickListener(ProjectNameDialog paramProjectNameDialog) {
		this.dialog = paramProjectNameDialog;
	}

	/**
	 * The listener runs before cancel, while the dialog is still showing. The name is passed
	 * untrimmed and may be empty.
	 */
	public void onClick(View paramView) {
		this.dialog.listener.onNameEntered(this.dialog, this.dialog.isNew, this.dialog.nameInput.getText()
				.toString());
		this.dialog.cancel();
	}
}
