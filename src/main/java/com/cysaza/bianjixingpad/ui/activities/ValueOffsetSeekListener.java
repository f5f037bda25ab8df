/*
 * Sets the preview's brightness to the seek position minus 50: position 50 gives 0, 20 gives -30
 * and 90 gives 40. An undo state is saved when a drag starts, and the filter is applied and
 * redrawn when it ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class ValueOffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
    final DisplaySettingActivity activity;

    ValueOffsetSeekListener(DisplaySettingActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
            activity.previewView.brightness = progress - 50;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.saveUndoState();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.applyFilterWithDialog();
        activity.previewView.invalidate();
    }
}
