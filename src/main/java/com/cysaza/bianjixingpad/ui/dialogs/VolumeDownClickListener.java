/*
 * Lowers stream 3 (music) by one step and moves the seek bar to match. At volume 0 the computed -1
 * is skipped and nothing changes. Flag 4 is AudioManager.FLAG_PLAY_SOUND.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.media.AudioManager;
import android.view.View;

class VolumeDownClickListener implements View.OnClickListener {
	final RecordDialog dialog;

	VolumeDownClickListener(RecordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.audioManager = ((AudioManager) this.dialog.context
				.getSystemService("audio"));
		int i = -1 + this.dialog.audioManager.getStreamVolume(3);
		if (i >= 0) {
			this.dialog.audioManager.setStreamVolume(3, i, 4);
			this.dialog.volumeSeekBar.setProgress(i);
		}
	}
}
