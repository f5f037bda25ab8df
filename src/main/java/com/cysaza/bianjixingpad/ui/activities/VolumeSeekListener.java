package com.cysaza.bianjixingpad.ui.activities;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * Changes the volume in accordance to the position of the seekbar.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerActivity playerActivity;
	
	VolumeSeekListener(PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			playerActivity.audioManager = (AudioManager) playerActivity
					.getSystemService(Context.AUDIO_SERVICE);
			int max = playerActivity.audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The bar runs 0..max (the stream maximum), so the end of the bar sets the maximum volume.
			if(progress <= max) {
				playerActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						AudioManager.FLAG_PLAY_SOUND);
			}
			// Sound counts as enabled for any progress above zero, even when the volume call above
			// was skipped.
			playerActivity.soundEnabled = progress > 0;
			playerActivity.refreshSound();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
