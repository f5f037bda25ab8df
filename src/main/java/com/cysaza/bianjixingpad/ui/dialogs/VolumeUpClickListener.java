/*
 * Raises the music stream by one step, capped at getStreamMaxVolume, and moves the seek bar to
 * match; for example, at 14 of 15 it goes to 15, and at 15 the click does nothing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.media.AudioManager;
import android.view.View;

class VolumeUpClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	VolumeUpClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.audioManager = ((AudioManager) this.dialog.context.getSystemService("audio"));
		int i = 1 + this.dialog.audioManager.getStreamVolume(3);
		if (i <= this.dialog.audioManager.getStreamMaxVolume(3)) {
			this.dialog.audioManager.setStreamVolume(3, i, 4);
			this.dialog.volumeSeekBar.setProgress(i);
		}
	}
}
