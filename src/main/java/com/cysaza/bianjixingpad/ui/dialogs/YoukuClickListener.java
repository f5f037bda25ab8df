/*
 * Click handler for youkuButton. It passes platform code 1 to handleUploadClick, which for this
 * code leads to a file upload.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class YoukuClickListener implements View.OnClickListener {

    final UploadDialog owner;

    YoukuClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handleUploadClick(1);
    }

}
