/*
 * Turns a user-moved seek bar into a red-or-blue tint for the preview's filterColor1, with green
 * always 0. An undo state is saved when a drag starts, and the filter is applied and redrawn when
 * it ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Color;
import android.widget.SeekBar;

class WarmTintSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    WarmTintSeekListener(DisplaySettingActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            // Above 50 only red rises, and at or below 50 only blue rises, each by 128 per 100
            // steps, truncated. So 75 gives red 32, 25 gives blue 32, and 50 gives black.
            int red = 0;
            if(progress > 50)
                red = 128 * (progress - 50) / 100;
            int blue = 0;
            if(progress <= 50)
                blue = 128 * (50 - progress) / 100;
            // The raw position is kept on the activity next to the colour.
            activity.blueRedValue = progress;
            activity.previewView.filterColor1 = Color.rgb(red,0,blue);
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
