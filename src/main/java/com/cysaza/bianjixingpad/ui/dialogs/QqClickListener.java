/*
 * Click handler for qqButton. When OAuthUtil reports the QQ app missing, it shows a long toast
 * asking to install it. Otherwise it passes platform code 3 to UploadDialog.handleUploadClick,
 * which chooses login, upload, a wait toast or a re-upload question from that platform's state.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;

class QqClickListener implements View.OnClickListener {

    final UploadDialog owner;

    QqClickListener(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!OAuthUtil.isQqInstalled(owner.context)) {
            String msg = owner.context.getResources().getString(
                    R.string.msg_install_qqapk);
            Toast.makeText(owner.context, msg, Toast.LENGTH_LONG).show();
        } else {
            owner.handleUploadClick(3);
        }
    }
}
