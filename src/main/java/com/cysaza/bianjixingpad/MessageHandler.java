/*
 * Turns numbered messages posted to this handler into UI actions on the shared QditorActivity.
 * Each what code either builds a dialog wired to one of the listener classes, shows a short toast,
 * or calls an activity method such as exporting the selected project or dismissing the progress
 * dialog. Listeners receive this handler and reach the activity through its field, so every dialog
 * action lands on the same activity. Codes without a case do nothing here.
 */
package com.cysaza.bianjixingpad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cysaza.bianjixingpad.upgrade.VersionInfo;
import com.cysaza.bianjixingpad.ui.dialogs.ActionDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ApkDownloadDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.LoginDialog;
import com.cysaza.bianjixingpad.ui.dialogs.MessageDialog;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;

class MessageHandler extends Handler {
    final QditorActivity activity;

    MessageHandler(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // arg1 must be a string resource id; it becomes the dialog text, and confirming
            // finishes the activity.
            case 20: {
                MessageDialog dialog = new MessageDialog(this.activity, this.activity.getResources().getString(message.arg1), new CancelExitListener(this));
                dialog.show();
                break;
            }
            case 21: {
                // arg1 picks the text: 1 gives the invalid-device message, and any other value,
                // e.g. 0, gives the time-expired one.
                String text = this.activity.getResources().getString(message.arg1 == 1 ? R.string.msg_invalid_device : R.string.msg_time_expired);
                TrialMessageDialog dialog = new TrialMessageDialog(this.activity, text, new PayDialogListener(this));
                // Not cancelable, so the dialog stays until the user picks pay or cancel, and
                // cancel finishes the activity.
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case 25: {
                Bundle data = message.getData();
                // The sender must put a VersionInfo into the message bundle under the key
                // versioninfo.
                VersionInfo versionInfo = (VersionInfo) data.getSerializable("versioninfo");
                new ApkDownloadDialog(this.activity, versionInfo).show();
                break;
            }
            case 26: {
                new ActionDialog(this.activity, this.activity.getResources().getString(message.arg1)).show();
                break;
            }
            case 28: {
                this.activity.exportSelectedProject();
                break;
            }
            case 31: {
                new LoginDialog(this.activity, new PayChoiceListener(this)).show();
                break;
            }
            case 32: {
                String text = this.activity.getResources().getString(R.string.msg_invalid_pwd);
                Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
                break;
            }
            case 33: {
                MessageDialog dialog = new MessageDialog(this.activity, this.activity.getResources().getString(R.string.msg_repay), new ExitDialogListener(this));
                dialog.show();
                break;
            }
            case 34: {
                this.activity.dismissProgressDialog();
                break;
            }
            case 35: {
                ConfirmDialog dialog = new ConfirmDialog(this.activity, this.activity.getString(R.string.msg_storage_noexit), new ConfirmFinishListener(this));
                dialog.confirm();
                // Not cancelable: the user must confirm, which reloads projects, or cancel, which
                // finishes the activity.
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case 39: {
                String text = this.activity.getResources().getString(R.string.msg_not_payed_yet);
                Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
                break;
            }
        }

        super.handleMessage(message);
    }
}
