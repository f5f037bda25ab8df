/*
 * Stops the shared player and shows a record dialog over the main activity; each click builds a
 * new dialog.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.dialogs.RecordDialog;

class OptionsClickListener implements OnClickListener {

	final QditorMainActivity activity;

	OptionsClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorApplication.player.stop();
		new RecordDialog(activity).show();
	}

}
