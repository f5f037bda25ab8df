/*
 * Holds four public integer slots tied to a display-setting activity, all set to zero on
 * construction; nothing here reads them.
 */
package com.cysaza.bianjixingpad.ui.activities;

public class DisplaySettingValues {

    final DisplaySettingActivity activity;

    public DisplaySettingValues(DisplaySettingActivity activity) {
        this.activity = activity;
        valueOne = 0;
        valueTwo = 0;
        valueThree = 0;
        valueFour = 0;
    }

    public int valueOne;
    public int valueTwo;
    public int valueThree;
    public int valueFour;
}
