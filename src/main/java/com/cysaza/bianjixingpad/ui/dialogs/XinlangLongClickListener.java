/*
 * Long-press handler for xinlangButton that asks before removing the stored token.
 * XinlangRemoveListener logs out code 6 only if the user confirms.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.R;

class XinlangLongClickListener implements View.OnLongClickListener {

    final UploadDialog owner;

    XinlangLongClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        String msg = owner.context
                .getString(R.string.question_remove_token);
        ConfirmDialog dlg = new ConfirmDialog(owner.context, msg,
                new XinlangRemoveListener(this));
        dlg.show();
        // Consuming the long press keeps the click handler from firing as well.
        return true;
    }
}
