/*
 * Handles the close button by stopping any running poll timer and setting it to null, closing the
 * dialog and then calling the TrialListener's onCancel.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class TrialCancelListener implements View.OnClickListener {
    final TrialMessageDialog owner;

    TrialCancelListener(TrialMessageDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.timer != null) {
            this.owner.timer.cancel();
            this.owner.timer = null;
        }
        this.owner.cancel();
        this.owner.listener.onCancel(this.owner);
    }
}
