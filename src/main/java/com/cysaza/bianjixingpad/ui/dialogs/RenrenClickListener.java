/*
 * Click handler for renrenButton. It passes platform code 4 to UploadDialog.handleUploadClick and
 * does no install check first.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class RenrenClickListener implements View.OnClickListener {

    final UploadDialog owner;

    RenrenClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handleUploadClick(4);
    }
}
