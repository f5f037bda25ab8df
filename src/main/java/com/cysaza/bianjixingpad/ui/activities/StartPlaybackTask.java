/*
 * Timer task that starts the activity's startTarget each time it fires, on the timer's thread
 * rather than the UI thread.
 */
package com.cysaza.bianjixingpad.ui.activities;

import java.util.TimerTask;

class StartPlaybackTask extends TimerTask {
	final QditorMainActivity activity;

	StartPlaybackTask(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startTarget.start();
	}
}
