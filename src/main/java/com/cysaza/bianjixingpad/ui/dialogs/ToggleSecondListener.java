/*
 * Flips the dialog's italic flag and mirrors it in the italic button's selected state.
 * ConfirmEffectListener later copies the flag onto the clip.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class ToggleSecondListener implements View.OnClickListener {
    final TextSettingDialog owner;

    ToggleSecondListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        this.owner.italicOn = !this.owner.italicOn;
        this.owner.italicButton.setSelected(this.owner.italicOn);
    }
}
