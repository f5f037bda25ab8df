/*
 * A timer callback that, each time it fires, calls the main activity's autoSave on the timer's own
 * thread rather than the UI thread.
 */
package com.cysaza.bianjixingpad.ui.activities;

import java.util.TimerTask;

class AutoSaveTask extends TimerTask {
	final QditorMainActivity activity;

	AutoSaveTask(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.autoSave("");
	}
}
