/*
 * Writes each user-made seek position both to the preview's feather and to the activity's
 * colorValue, keeping the two equal. An undo state is saved when a drag starts, and the filter is
 * applied and the preview redrawn when it ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    ThresholdSeekListener(DisplaySettingActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            activity.previewView.feather = progress;
            activity.colorValue = progress;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.saveUndoState();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.applyFilterWithDialog();
        activity.previewView.invalidate();
    }
}
