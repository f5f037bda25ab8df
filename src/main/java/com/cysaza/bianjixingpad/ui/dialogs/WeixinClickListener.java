/*
 * Click handler for weixinButton. When the static uploader reports its video sharer not ready, it
 * shows the not-installed toast. Otherwise it passes platform code 7 to
 * UploadDialog.handleUploadClick.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;

class WeixinClickListener implements View.OnClickListener {

    final UploadDialog owner;

    WeixinClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!UploadDialog.uploader.isVideoSharerReady()) {
            Toast.makeText(owner.context, R.string.weixin_not_install,
                    Toast.LENGTH_SHORT).show();
        } else {
            owner.handleUploadClick(7);
        }
    }
}
