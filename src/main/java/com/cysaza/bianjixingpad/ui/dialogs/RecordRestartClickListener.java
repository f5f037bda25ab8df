/*
 * Discards the current take. It stops recording and playback, deletes the temp file if present,
 * zeroes both time counters, clears the time text and volume meter, and disables restart, confirm
 * and add until the next start.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import java.io.File;

class RecordRestartClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	RecordRestartClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if ((this.dialog.recorder != null) && (this.dialog.recording)) {
			this.dialog.recorder.stopRecording();
			// Clearing the flag also ends the RecordTimeRunnable loop.
			this.dialog.recording = false;
		}
		if (this.dialog.recorder.isPlaying()) {
			this.dialog.recorder.stopPlayback();
		}
		// temporary file the recorder writes into
		StringBuilder sb = new StringBuilder(	String.valueOf(this.dialog.recorder.folderPath)).append("/");
		String strFilePath = sb.append("recordtemp.bak").toString();

		if (new File(strFilePath).exists()) {
			this.dialog.recorder.deleteTempFile();
		}
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
		}
		this.dialog.recordMillis = 0L;
		this.dialog.playbackMillis = 0L;
		this.dialog.updateTimeText(this.dialog.recordMillis);
		this.dialog.updateVolumeBar(0);
		this.dialog.restartButton.setEnabled(false);
		this.dialog.confirmButton.setEnabled(false);
		this.dialog.addButton.setEnabled(false);
	}
}
