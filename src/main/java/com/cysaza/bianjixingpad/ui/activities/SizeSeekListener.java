/*
 * Records the user's seek position as the activity's emptySize during a drag and applies it to the
 * preview through setSize only when the drag stops. Changes not made by the user are ignored.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.widget.SeekBar;

class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    SizeSeekListener(DisplaySettingActivity activity) { this.activity = activity; }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            activity.emptySize = progress;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.previewView.setSize(activity.emptySize);
    }
}
