package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

/**
 * Stores the user's seek position as the activity's mosaicStrength while dragging. The value is
 * pushed to the preview's intensity only when the drag stops, so the preview changes once per
 * gesture, and programmatic changes are ignored.
 */
class IntensitySeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    IntensitySeekListener(DisplaySettingActivity activity) { this.activity = activity; }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            activity.mosaicStrength = progress;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.setIntensity(activity.mosaicStrength);
    }
}
