/*
 * Handles the trial dialog's buttons. Confirm closes the dialog and opens a payment URL with an
 * ACTION_VIEW intent, started from the timeline's context. Cancel does nothing.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Intent;
import android.net.Uri;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.dialogs.TrialListener;
import com.cysaza.bianjixingpad.ui.dialogs.TrialMessageDialog;

class PayActionListener implements TrialListener {

    final CTimelineCtrl timeline;
    
    PayActionListener(CTimelineCtrl timeline) {
        this.timeline = timeline;
    }

    @Override
    public void onConfirm(TrialMessageDialog dialog) {
        dialog.dismiss();
        // Appends the query act=pay, type=pad and the current app key to MediaConfig.payPath.
        String url = MediaConfig.payPath + "?act=pay&type="+"pad"+"&id="+MediaConfig.currentAppKey;
        Intent itt = new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        timeline.context.startActivity(itt);
    }

    @Override
    public void onCancel(TrialMessageDialog dialog) {
        
    }

}
