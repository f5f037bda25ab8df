package com.cysaza.bianjixingpad.ui.activities;

import android.graphics.Bitmap;

/**
 * One entry of DisplaySettingActivity's undo stack: the preview view's filter values (saturation,
 * brightness and contrast as offsets from 50, progress as a raw bar value, feather and the three
 * tint colours) and the four colour bar positions. bitmap is optional; undo recycles it when set.
 */
public class UndoState {

    final DisplaySettingActivity activity;

    public int saturation;
    public int brightness;
    public int contrast;
    public int progress;
    public int feather;
    public int filterColor1;
    public int filterColor2;
    public int filterColor3;
    public int colorValue;
    public int blueRedValue;
    public int purpleGreenValue;
    public int yellowBlueValue;
    public Bitmap bitmap = null;

    public UndoState(DisplaySettingActivity activity) {
        this.activity = activity;
    }
}
