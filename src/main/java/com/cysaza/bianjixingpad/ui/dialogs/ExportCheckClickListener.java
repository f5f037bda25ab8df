/*
 * Click handler for the others button. It asks the shared static uploader to share the video, and
 * when shareVideo returns false it shows a short toast asking the user to export the video first.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;

class ExportCheckClickListener implements View.OnClickListener {

    final UploadDialog owner;

    ExportCheckClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!UploadDialog.uploader.shareVideo()) {
            String msg = owner.context.getResources().getString(
                    R.string.assert_first_export_video);
            Toast.makeText(owner.context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
