/*
 * Click handler for tengxunButton. It passes platform code 5 to UploadDialog.handleUploadClick and
 * does no install check first.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class TengxunClickListener implements View.OnClickListener {

    final UploadDialog owner;

    TengxunClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handleUploadClick(5);
    }

}
