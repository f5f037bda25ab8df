/*
 * Turns a user-moved seek bar into a tint colour for the preview's filterColor3. An undo state is
 * saved when a drag starts, and the filter is applied and redrawn when it ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Color;
import android.widget.SeekBar;

class CoolTintSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    CoolTintSeekListener(DisplaySettingActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            // At or below 50, red and green rise equally; above 50 only blue rises. Each changes
            // by 128 per 100 steps, truncated. So 0 gives red and green 64, 100 gives blue 64, 75
            // gives blue 32, and 50 gives black.
            int red = 0;
            if(progress <= 50)
                red = 128 * (50 - progress) / 100;
            int green = 0;
            if(progress <= 50)
                green = 128 * (50 - progress) / 100;
            int blue = 0;
            if(progress > 50)
                blue = 128 * (progress - 50) / 100;
            // The raw position is stored on the activity along with the colour.
            activity.yellowBlueValue = progress;
            activity.previewView.filterColor3 = Color.rgb(red, green, blue);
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
