/*
 * Stops shared playback and opens the capture choice dialog. It passes itself to the callback, so
 * the callback reaches the main activity through this listener's activity field.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.dialogs.CaptureChoiceDialog;

class CaptureMenuClickListener implements OnClickListener {

	final QditorMainActivity activity;

	CaptureMenuClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorApplication.player.stop();
		CaptureChoiceDialog dialog = new CaptureChoiceDialog(activity,
				new CaptureChoiceCallback(this));
		dialog.show();
	}

}
