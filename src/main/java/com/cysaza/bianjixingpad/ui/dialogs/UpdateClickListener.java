/*
 * Starts a version check when the update button is pressed and a network is available, and
 * otherwise shows a no-network toast. The result comes back through UpdateResultListener to the
 * dialog's onUpdateResult.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.upgrade.TrialVerCheckTask;
import com.cysaza.bianjixingpad.core.EditorUtil;

class UpdateClickListener implements View.OnClickListener {

	 final SettingDialog dialog;

	UpdateClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (EditorUtil.isNetworkAvailable(dialog.context)) {
			TrialVerCheckTask task = new TrialVerCheckTask(dialog.context,
					new UpdateResultListener(this));
			task.executeTask(new Void[0]);
		} else {
			Toast.makeText(
					dialog.context,
					dialog.context.getResources().getString(
							R.string.msg_not_valid_network), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
