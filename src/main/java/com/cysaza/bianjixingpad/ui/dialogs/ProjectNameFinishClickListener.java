/*
 * The finish image button cancels the dialog just as the cancel button does, with no listener
 * call.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ProjectNameFinishClickListener implements View.OnClickListener {
	final ProjectNameDialog dialog;

	ProjectNameFinishClickListener(ProjectNameDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.cancel();
	}
}
