/*
 * On each touch event, applies the seek bar's progress as the music stream volume with
 * FLAG_PLAY_SOUND. Returning false lets the bar handle the touch afterward, so the applied value
 * is the progress from before this event.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

class VolumeSeekBarTouchListener implements View.OnTouchListener {
	final RecordDialog dialog;

	VolumeSeekBarTouchListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onTouch(View v, MotionEvent event) {
		this.dialog.audioManager = ((AudioManager) this.dialog.context.getSystemService("audio"));
		int i = this.dialog.volumeSeekBar.getProgress();
		if (i <= this.dialog.audioManager.getStreamMaxVolume(3)) {
			this.dialog.audioManager.setStreamVolume(3, i, 4);
		}
		return false;
	}
}
