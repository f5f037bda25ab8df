/*
 * Receives the colour chosen in the picker opened for the shadow colour, stores it as the dialog's
 * shadow and repaints the matching button. Cancelling keeps the old colour.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class ThirdPickerCallback implements ColorPickerListener {
    final OpenThirdPickerListener owner;

    ThirdPickerCallback(OpenThirdPickerListener listener) {
        this.owner = listener;
    }

    @Override
    public void onColorPicked(ColorPickerDialog dialog, int color) {
        this.owner.owner.shadow = color;
        this.owner.owner.shadowButton.setColor(this.owner.owner.shadow);
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {
    }
}
