/*
 * Turns a user-moved seek bar into a tint colour for the preview's filterColor2. An undo state is
 * saved when a drag starts, and the filter is applied and redrawn when it ends.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Color;
import android.widget.SeekBar;

class ColorTintSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DisplaySettingActivity activity;

    ColorTintSeekListener(DisplaySettingActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Position 50 gives black, meaning no tint. Above 50 only green grows, and at or below
            // 50 red and blue grow together, each by 128 per 100 steps with integer truncation. So
            // 100 gives green 64, 0 gives red and blue 64, and 51 gives green 1.
            int green = 0;
            if (progress > 50)
                green = 128 * (progress - 50) / 100;
            int red = 0;
            int blue = 0;
            if (progress <= 50) {
                red = 128 * (50 - progress) / 100;
                blue = 128 * (50 - progress) / 100;
            }
            // The raw position is kept on the activity next to the derived colour.
            activity.purpleGreenValue = progress;
            activity.previewView.filterColor2 = Color.rgb(red, green, blue);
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
