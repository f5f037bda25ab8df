/*
 * Carries the version check task's result back to the setting dialog, passing the version info and
 * error code unchanged to its onUpdateResult.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import com.cysaza.bianjixingpad.upgrade.TaskListener;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

class UpdateResultListener extends TaskListener {

	 final UpdateClickListener updateClickListener;

	UpdateResultListener(UpdateClickListener updateClickListener) {
		this.updateClickListener = updateClickListener;
	}

	@Override
	public void onUpdateResult(VersionInfo info, int errorCode) {
		updateClickListener.dialog.onUpdateResult(info, errorCode);
	}

}
