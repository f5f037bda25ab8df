/*
 * Copies each user-made seek position unchanged into the preview's progress field. An undo state
 * is saved when a drag starts, and the filter is applied and redrawn when it ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class ValueSeekListener implements SeekBar.OnSeekBarChangeListener {
    final DisplaySettingActivity activity;

    ValueSeekListener(DisplaySettingActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
            activity.previewView.progress = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.saveUndoState();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.applyFilterWithDialog();
        activity.previewView.invalidate();
    }
}
