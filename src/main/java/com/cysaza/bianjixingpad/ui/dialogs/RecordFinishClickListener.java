/*
 * Stops recording and playback, deletes the temp file, releases the recorder, nulls the field,
 * then closes the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RecordFinishClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	RecordFinishClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.recorder.stopRecording();
		this.dialog.recorder.stopPlayback();
		this.dialog.recorder.deleteTempFile();
		this.dialog.recorder.release();
		this.dialog.recorder = null;
		this.dialog.cancel();
	}
}
