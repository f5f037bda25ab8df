/*
 * Cancels the ProjectNameDialog on click without calling its ProjectNameListener, so no name is
 * reported.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ProjectNameCancelClickListener implements View.OnClickListener {
	final ProjectNameDialog dialog;

	ProjectNameCancelClickListener(ProjectNameDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.cancel();
	}
}
