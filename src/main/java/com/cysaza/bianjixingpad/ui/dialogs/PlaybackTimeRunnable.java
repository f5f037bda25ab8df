/*
 * Counts playback time on a background thread and posts each new total to the dialog's handler as
 * a what-8 message holding a Long.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Message;

class PlaybackTimeRunnable implements Runnable {
	final RecordDialog dialog;

	PlaybackTimeRunnable(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		// Ends when the count exceeds recordMillis or playback stops; with 1000 ms recorded,
		// counting ends at 1050.
		while ((this.dialog.playbackMillis <= this.dialog.recordMillis)
				&& (this.dialog.recorder.isPlaying())) {
			try {
				Thread.sleep(50L);
				this.dialog.playbackMillis += 50;
				if (this.dialog.handler != null) {
					Message msg = this.dialog.handler
							.obtainMessage();
					msg.what = 8;
					msg.obj = Long.valueOf(this.dialog.playbackMillis);
					this.dialog.handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
