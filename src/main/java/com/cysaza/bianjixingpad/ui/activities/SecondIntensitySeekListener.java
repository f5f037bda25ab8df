/*
 * Stores the user's seek position in the activity's emptyStrength while dragging. The value is
 * pushed to the preview's intensity only when the drag stops, so the preview changes once per
 * gesture, and programmatic changes are ignored.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class SecondIntensitySeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    SecondIntensitySeekListener(DisplaySettingActivity activity) { this.activity = activity; }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            activity.emptyStrength = progress;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.setIntensity(activity.emptyStrength);
    }
}
