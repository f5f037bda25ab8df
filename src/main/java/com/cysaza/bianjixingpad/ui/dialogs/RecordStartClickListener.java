/*
 * Starts recording only if not already recording; it stops any playback, starts the capture and
 * timer threads, and enables restart, confirm and add.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RecordStartClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	RecordStartClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (!this.dialog.recording) {
			Thread thread = new Thread(new RecordStartRunnable(	this));
			if (this.dialog.recorder.isPlaying()) {
				this.dialog.recorder.stopPlayback();
			}
			// Set before the timer starts, because RecordTimeRunnable exits at once if it reads
			// false.
			this.dialog.recording = true;
			thread.start();
			this.dialog.startRecordTimer();
			this.dialog.restartButton.setEnabled(true);
			this.dialog.confirmButton.setEnabled(true);
			this.dialog.addButton.setEnabled(true);
		}
	}
}
