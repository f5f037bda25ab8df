/*
 * Long-press handler for youkuButton that asks before removing the stored token.
 * YoukuRemoveListener logs out code 1 only if the user confirms.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.R;

class YoukuLongClickListener implements View.OnLongClickListener {

    final UploadDialog owner;

    YoukuLongClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        String msg = owner.context
                .getString(R.string.question_remove_token);
        ConfirmDialog dlg = new ConfirmDialog(owner.context, msg,
                new YoukuRemoveListener(this));
        dlg.show();
        // Consuming the long press keeps the click handler from firing as well.
        return true;
    }
}
