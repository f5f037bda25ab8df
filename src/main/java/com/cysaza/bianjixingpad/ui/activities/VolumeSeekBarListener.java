/*
 * Maps user moves on a volume seek bar directly onto the media stream volume. It then updates the
 * activity's sound-on flag and volume icon.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

class VolumeSeekBarListener implements OnSeekBarChangeListener {

	final QditorMainActivity activity;

	VolumeSeekBarListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			activity.audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			// 获得媒体最大音量
			int max = activity.audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// 如果当前音量不大于最大音量
			if (progress <= max) {
				// FLAG_PLAY_SOUND plays a feedback tone with each change.
				activity.audioManager
						.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
								AudioManager.FLAG_PLAY_SOUND);
			}
			// The flag and icon update even when progress exceeds the maximum and the volume is
			// left unchanged; only zero counts as sound off.
			activity.soundOn = (progress > 0);
			activity.updateVolumeIcon();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
