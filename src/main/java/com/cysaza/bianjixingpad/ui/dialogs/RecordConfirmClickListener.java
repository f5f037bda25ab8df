/*
 * Plays back the take when the recorder's temp file exists. It stops recording and any current
 * playback, waits 100 ms, then starts playback and the playback timer.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import java.io.File;

class RecordConfirmClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	RecordConfirmClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// temporary file the recorder writes into
		StringBuilder sb = new StringBuilder(String.valueOf(this.dialog.recorder.folderPath)).append("/");
		String strFilePath = sb.append("recordtemp.bak").toString();

		if (new File(strFilePath).exists()) {
			// Reset so PlaybackTimeRunnable counts from zero up to recordMillis.
			this.dialog.playbackMillis = 0L;
			if ((this.dialog.recorder != null) && (this.dialog.recording)) {
				this.dialog.recording = false;
				this.dialog.recorder.stopRecording();
			}
			if (this.dialog.recorder.isPlaying()) {
				this.dialog.recorder.stopPlayback();
			}
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}
			this.dialog.recorder.startPlayback();
			this.dialog.startPlaybackTimer();
		}
	}
}
