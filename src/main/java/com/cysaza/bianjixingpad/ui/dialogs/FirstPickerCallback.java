/*
 * Receives the colour chosen in the picker opened for the text colour, stores it as the dialog's
 * forecolor and repaints the matching button. Cancelling keeps the old colour.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class FirstPickerCallback implements ColorPickerListener {
    final OpenFirstPickerListener owner;

    FirstPickerCallback(OpenFirstPickerListener listener) {
        this.owner = listener;
    }

    @Override
    public void onColorPicked(ColorPickerDialog dialog, int color) {
        this.owner.owner.forecolor = color;
        this.owner.owner.forecolorButton.setColor(this.owner.owner.forecolor);
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {
    }
}
