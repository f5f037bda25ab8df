/*
 * Runs the dialog's recorder on a worker thread with appendMode set, reaching the dialog through
 * the start listener.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class RecordStartRunnable implements Runnable {
	final RecordStartClickListener dialog;

	RecordStartRunnable(RecordStartClickListener listener) {
		this.dialog = listener;
	}

	public void run() {
		this.dialog.dialog.recorder.appendMode = true;
		this.dialog.dialog.recorder.run();
	}
}
