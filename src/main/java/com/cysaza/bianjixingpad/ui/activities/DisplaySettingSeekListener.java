/*
 * Links a saturation seek bar to the display settings preview. Starting a drag saves an undo
 * state, user moves set the saturation offset, and ending the drag applies the filter and redraws.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

class DisplaySettingSeekListener implements OnSeekBarChangeListener {
	final DisplaySettingActivity activity;

	DisplaySettingSeekListener(DisplaySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// 进度以 50 为中点换算成偏移量
			activity.previewView.saturation = progress - 50;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.saveUndoState();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.previewView.applyFilterWithDialog();
		activity.previewView.invalidate();
	}
}
