/*
 * Save-project handler that uses defaultSetting to pick the host: with 1 the PlayerActivity shows
 * its rename dialog, and with 0 the main activity saves the project. The options dialog is
 * cancelled for every setting value.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class SaveProjectClickListener implements View.OnClickListener {

	final SaveOptionsDialog dialog;

	SaveProjectClickListener(SaveOptionsDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {
		if (QditorActivity.defaultSetting == 1) {
			((PlayerActivity) dialog.context).showRenameDialog();
		}else if (QditorActivity.defaultSetting == 0) {
			QditorMainActivity.instance.saveProject();
		}

		dialog.cancel();
	}

}
