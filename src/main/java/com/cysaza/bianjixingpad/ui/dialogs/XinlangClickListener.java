/*
 * Click handler for xinlangButton. It passes platform code 6 to UploadDialog.handleUploadClick and
 * does no install check first.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class XinlangClickListener implements View.OnClickListener {

    final UploadDialog owner;

    XinlangClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handleUploadClick(6);
    }

}
