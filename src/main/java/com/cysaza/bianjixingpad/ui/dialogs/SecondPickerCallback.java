/*
 * Receives the colour chosen in the picker opened for the stroke colour, stores it as the dialog's
 * stroke and repaints the matching button. Cancelling keeps the old colour.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class SecondPickerCallback implements ColorPickerListener {
    final OpenSecondPickerListener owner;

    SecondPickerCallback(OpenSecondPickerListener listener) {
        this.owner = listener;
    }

    @Override
    public void onColorPicked(ColorPickerDialog dialog, int color) {
        this.owner.owner.stroke = color;
        this.owner.owner.strokeButton.setColor(this.owner.owner.stroke);
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {
    }
}
