/*
 * Opens a colour picker seeded with the dialog's current forecolor, passing a FirstPickerCallback
 * that writes the chosen colour back to the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OpenFirstPickerListener implements View.OnClickListener {
    final TextSettingDialog owner;

    OpenFirstPickerListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        new ColorPickerDialog(this.owner.context, this.owner.forecolor, new FirstPickerCallback(this)).show();
    }
}
