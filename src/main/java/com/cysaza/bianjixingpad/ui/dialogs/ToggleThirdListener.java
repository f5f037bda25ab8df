/*
 * Flips the dialog's underline flag and mirrors it in the underline button's selected state.
 * ConfirmEffectListener later copies the flag onto the clip.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ToggleThirdListener implements View.OnClickListener {
    final TextSettingDialog owner;

    ToggleThirdListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        this.owner.underlineOn = !this.owner.underlineOn;
        this.owner.underlineButton.setSelected(this.owner.underlineOn);
    }
}
