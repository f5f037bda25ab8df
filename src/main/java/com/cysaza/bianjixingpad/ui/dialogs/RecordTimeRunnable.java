package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Message;

class RecordTimeRunnable implements Runnable {
	final RecordDialog dialog;

	RecordTimeRunnable(RecordDialog paramRecordDialog) {
		this.dialog = paramRecordDialog;
	}

	/**
	 * Every 50 ms adds 50 to recordMillis and posts it as message 8. An interrupt is swallowed;
	 * only clearing recording ends the loop.
	 */
	public void run() {
		while (this.dialog.recording) {
			try {
				Thread.sleep(50L);
				this.dialog.recordMillis += 50;
				if (this.dialog.handler != null) {
					Message localMessage = this.dialog.handler
							.obtainMessage();
					localMessage.what = 8;
					localMessage.obj = Long.valueOf(this.dialog.recordMillis);
					this.dialog.handler.sendMessage(localMessage);
				}
			} catch (InterruptedException localInterruptedException) {
			}
		}
	}
}
