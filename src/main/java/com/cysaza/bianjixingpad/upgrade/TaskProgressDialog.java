/*
 * Progress dialog that TrialVerCheckTask shows during its check; setCancelable(false) keeps
 * touches outside it from closing it.
 */
package com.cysaza.bianjixingpad.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class TaskProgressDialog extends ProgressDialog {
	private TrialVerCheckTask task;
	final TrialVerCheckTask owner;

	public TaskProgressDialog(TrialVerCheckTask outerTask, Context adpter, TrialVerCheckTask callTask, String title, String msg) {
		super(adpter);
		owner = outerTask;
		setTitle(title);
		setMessage(msg);
		// Window features must be requested before the dialog builds its content, which show()
		// triggers, so this is set in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		task = callTask;
	}

	@Override
	public void onBackPressed() {
		// the back key is ignored while the check is running
	}
}
