package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ProjectNameCancelClickListener implements View.OnClickListener {
	final ProjectNameDialog dialog;

	ProjectNameCancelClickListener(ProjectNameDialog paramProjectNameDialog) {
		this.dialog = paramProjectNameDialog;
	}

	/**
	 * Closes without calling the listener, so no name is reported.
	 */
	public void onClick(View paramView) {
		this.dialog.cancel();
	}
}
