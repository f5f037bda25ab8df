/*
 * Records the user's seek position as the activity's naturalSize during a drag and applies it to
 * the preview through setSize only when the drag stops. Programmatic changes are ignored.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class SecondSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    SecondSizeSeekListener(DisplaySettingActivity activity) { this.activity = activity; }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            activity.naturalSize = progress;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.setSize(activity.naturalSize);
    }
}
