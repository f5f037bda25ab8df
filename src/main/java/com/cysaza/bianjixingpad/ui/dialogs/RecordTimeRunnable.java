/*
 * While recording is true, sleeps 50 ms, adds 50 to recordMillis, and posts the total as a what-8
 * message; after 20 ticks the shown time is 00:01:00.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Message;

class RecordTimeRunnable implements Runnable {
	final RecordDialog dialog;

	RecordTimeRunnable(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		while (this.dialog.recording) {
			try {
				Thread.sleep(50L);
				this.dialog.recordMillis += 50;
				if (this.dialog.handler != null) {
					Message msg = this.dialog.handler
							.obtainMessage();
					msg.what = 8;
					msg.obj = Long.valueOf(this.dialog.recordMillis);
					this.dialog.handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
