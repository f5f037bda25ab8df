/*
 * Decides what the export dialog's OK button does. If the cache manager's total length is above
 * 30000, or the chosen export height is 720 or more, it shows a TrialMessageDialog whose pay
 * listener fits that case. It then reports cancellation and closes the export dialog. Otherwise it
 * hands off to checkOverwriteAndExport.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;

class ExportOkListener implements View.OnClickListener {

    final ExportSizeDialog exportDialog;

    ExportOkListener(ExportSizeDialog exportDialog) {
        this.exportDialog = exportDialog;
    }

    @Override
    public void onClick(View source) {
        // 非正版导出，试用阶段只有30秒。
        if (QditorApplication.cacheManager.getTotalLength() > 30000L) {
            Context context;
            // With useActivityContext set, the shared activity instance hosts the message instead
            // of the export dialog's own context.
            if (exportDialog.useActivityContext)
                context = QditorActivity.instance;
            else
                context = exportDialog.context;
            TrialMessageDialog dialog = new TrialMessageDialog(context, context.getString(R.string.msg_trial_timeout),
                    new TrialTimeoutPayListener(this));
            dialog.show();
            // Nulling after the notification means later handlers that check the callback skip a
            // second cancellation report.
            if (exportDialog.listener != null) {
                exportDialog.listener.onExportCancel();
                exportDialog.listener = null;
            }
            exportDialog.cancel();
        } else if (exportDialog.exportHeight >= 720) {
            Context context;
            if (exportDialog.useActivityContext)
                context = QditorActivity.instance;
            else
                context = exportDialog.context;
            TrialMessageDialog dialog = new TrialMessageDialog(context, context.getString(R.string.msg_trial_highscreen),
                    new HighScreenPayListener(this));
            dialog.show();
            if (exportDialog.listener != null) {
                exportDialog.listener.onExportCancel();
                exportDialog.listener = null;
            }
            exportDialog.cancel();
        } else {
            exportDialog.checkOverwriteAndExport();
        }
    }
}
