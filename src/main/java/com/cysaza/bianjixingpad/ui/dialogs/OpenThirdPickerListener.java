/*
 * Opens a colour picker seeded with the dialog's current shadow colour, passing a
 * ThirdPickerCallback that writes the chosen colour back to the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class OpenThirdPickerListener implements View.OnClickListener {
    final TextSettingDialog owner;

    OpenThirdPickerListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        new ColorPickerDialog(this.owner.context, this.owner.shadow, new ThirdPickerCallback(this)).show();
    }
}
