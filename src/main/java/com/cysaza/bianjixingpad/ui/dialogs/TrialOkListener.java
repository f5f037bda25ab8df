/*
 * Marks the dialog pending and calls onConfirm; the dialog itself starts polling on its next
 * window focus gain.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class TrialOkListener implements View.OnClickListener {
    final TrialMessageDialog owner;

    TrialOkListener(TrialMessageDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        this.owner.pending = true;
        this.owner.listener.onConfirm(this.owner);
    }
}
