/*
 * Handles the exit prompt. Declining finishes the activity without saving, and confirming calls
 * saveProject(true) instead of finishing directly.
 */
package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class ExitDialogListener implements ConfirmListener {
	final QditorMainActivity activity;

	ExitDialogListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {
		activity.finish();
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		activity.saveProject(true);
	}
}
