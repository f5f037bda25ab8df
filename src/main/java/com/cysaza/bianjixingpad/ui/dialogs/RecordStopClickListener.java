/*
 * Stops recording if it is running, clearing the flag so the timer thread exits, and stops any
 * playback; the take and its elapsed time are kept.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RecordStopClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	RecordStopClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if ((this.dialog.recorder != null) && (this.dialog.recording)) {
			this.dialog.recording = false;
			this.dialog.recorder.stopRecording();
		}
		if (this.dialog.recorder.isPlaying()) {
			this.dialog.recorder.stopPlayback();
		}
	}
}
