/*
 * Borderless spinner dialog owned by UploadDialog that the back key cannot dismiss.
 * initProgressBar must run once, right after construction and before the first showProgress.
 * showProgress and hideProgress only act when the visibility would change, so repeated calls from
 * UploadDialog and UploadHandler do nothing extra.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 视频上传中的圆圈对话框
 */
class WaitDialog extends Dialog {

    final UploadDialog owner;
    Context context;

    public WaitDialog(UploadDialog owner, Context context) {
        super(context);
        this.owner = owner;
        this.context = context;
    }

    public void initProgressBar() {
        // Requested before setContentView, since window features cannot be added once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the spinner itself is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ProgressBar progressBar = new ProgressBar(context);
        this.setContentView(progressBar);
        this.setCancelable(false);
        setOnCancelListener(new WaitDialogCancelListener(this));
    }

    public void showProgress() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideProgress() {
        if (isShowing()) {
            dismiss();
        }
    }

}
