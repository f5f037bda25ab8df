/*
 * Click handler for tudouButton. It passes platform code 2 to handleUploadClick, which for this
 * code leads to a file upload.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class TudouClickListener implements View.OnClickListener {

    final UploadDialog owner;

    TudouClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handleUploadClick(2);
    }

}
