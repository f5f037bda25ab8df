/*
 * Seek bar listener for the display settings. User drags update the activity's mosaicSize as they
 * happen, and the preview view is resized once, when the drag ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class DisplaySeekBarListener implements
		SeekBar.OnSeekBarChangeListener {
	final DisplaySettingActivity activity;

	DisplaySeekBarListener(DisplaySettingActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress changes made from code are ignored, so setting the bar programmatically leaves
		// mosaicSize unchanged.
		if (fromUser == true) {
			activity.mosaicSize = progress;
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.previewView
				.setSize(activity.mosaicSize);
	}
}
