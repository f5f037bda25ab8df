/*
 * Opens a colour picker seeded with the dialog's current stroke colour, passing a
 * SecondPickerCallback that writes the chosen colour back to the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OpenSecondPickerListener implements View.OnClickListener {
    final TextSettingDialog owner;

    OpenSecondPickerListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        new ColorPickerDialog(this.owner.context, this.owner.stroke, new SecondPickerCallback(this)).show();
    }
}
