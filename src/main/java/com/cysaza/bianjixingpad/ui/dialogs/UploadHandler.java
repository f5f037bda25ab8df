/*
 * Handler bound to the looper of the thread that constructs it, which is the thread building the
 * UploadDialog. It turns upload, share and login result messages into button repaints, toasts and
 * hiding of the WaitDialog. The what value 6 moves the dialog window by a drag offset instead.
 * UploadDialog's handler field holds the one instance, shared by the title layout and the
 * WeiboHandler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;

class UploadHandler extends Handler {

    final UploadDialog owner;

    UploadHandler(UploadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages 104, 106 and 108 read error_msg from this bundle.
        Bundle data = msg.getData();
        String msgStr;
        switch (msg.what) {
            case 200:
                // 更新上传状态
                owner.updateButtons();
                break;
            case 104:
                // If error_msg is absent, getString returns null.
                msgStr = data.getString("error_msg");
                Toast.makeText(owner.context, msgStr,
                        Toast.LENGTH_SHORT).show();
                // Failure messages hide the spinner so the user is not left facing a busy
                // indicator.
                owner.waitDialog.hideProgress();
                break;
            case 105:
                // 链接上传成功
                msgStr = owner.context.getResources().getString(
                        R.string.assert_url_upload_success);
                Toast.makeText(owner.context, msgStr, Toast.LENGTH_SHORT).show();
                owner.updateButtons();
                owner.waitDialog.hideProgress();
                break;
            case 106:
                msgStr = data.getString("error_msg");
                Toast.makeText(owner.context, msgStr,
                        Toast.LENGTH_SHORT).show();
                owner.waitDialog.hideProgress();
                break;
            // 101 repaints the buttons and hides the spinner, while 102 only hides the spinner.
            case 101:
                owner.updateButtons();
                owner.waitDialog.hideProgress();
                break;
            case 102:
                owner.waitDialog.hideProgress();
                break;
            case 103:
                // 上传成功
                msgStr = owner.context.getResources().getString(
                        R.string.assert_video_upload_success);
                Toast.makeText(owner.context, msgStr, Toast.LENGTH_SHORT).show();
                owner.updateButtons();
                owner.waitDialog.hideProgress();
                break;

            case 108:
                // 授权失败
                msgStr = data.getString("error_msg");
                // The toast is the auth-fail text, a space, then error_msg. A missing error_msg
                // would appear as the word null because of string concatenation.
                msgStr = owner.context.getResources().getString(
                        R.string.assert_auth_fail)
                        + " " + msgStr;
                // Unlike the upload messages, this one does not touch the spinner.
                Toast.makeText(owner.context, msgStr, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 107:
                // 授权成功
                owner.updateButtons();
                msgStr = owner.context.getResources().getString(
                        R.string.assert_auth_success);
                Toast.makeText(owner.context, msgStr, Toast.LENGTH_SHORT).show();

                // 授权后再走一次点击处理
                owner.handleUploadClick(msg.arg1);
                break;
            case 6:// 拖动标题栏移动窗口
                WindowManager.LayoutParams lpp = owner.getWindow()
                        .getAttributes();
                // arg1 and arg2 are pixel deltas added to the window position. For example, x of
                // 100 with arg1 of -15 becomes 85.
                lpp.x += msg.arg1;
                lpp.y += msg.arg2;
                owner.getWindow().setAttributes(lpp);

                break;
            default:
                break;
        }
        // The base Handler.handleMessage does nothing, so this call adds no behavior.
        super.handleMessage(msg);
    }
}
