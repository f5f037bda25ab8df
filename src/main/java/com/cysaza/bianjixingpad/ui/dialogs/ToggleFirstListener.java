/*
 * Flips the dialog's bold flag and mirrors it in the bold button's selected state.
 * ConfirmEffectListener later copies the flag onto the clip.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ToggleFirstListener implements View.OnClickListener {
    final TextSettingDialog owner;

    ToggleFirstListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        this.owner.boldOn = !this.owner.boldOn;
        this.owner.boldButton.setSelected(this.owner.boldOn);
    }
}
