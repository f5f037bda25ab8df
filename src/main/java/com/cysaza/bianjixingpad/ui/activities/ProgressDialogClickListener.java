/*
 * Opens the settings dialog after stopping playback and wires the activity's handler to receive
 * its results. EditorUtil.shouldAcceptClick gates the whole click, so a refused click does
 * nothing, not even stop playback.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.ui.dialogs.SettingDialog;

class ProgressDialogClickListener implements OnClickListener {

	final QditorMainActivity activity;

	ProgressDialogClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (EditorUtil.shouldAcceptClick()) {
			QditorApplication.player.stop();
			SettingDialog dialog = new SettingDialog(activity);
			dialog.setResultHandler(activity.handler);
			dialog.show();
		}
	}

}
