/*
 * Dialog that sends an exported video to video sites or shares its link on social platforms, with
 * platform codes 1 to 7 tied to buttons. When attached, it either starts at once if app keys are
 * stored or first runs a ConnectTask to fetch them. startUpload then binds the button listeners,
 * calls createWeibo and repaints the buttons. Each click goes through handleUploadClick, which
 * picks login, upload, a wait toast or a re-upload question from the platform's state. The static
 * WeiboHandler reports results through UploadHandler messages, which repaint the buttons and hide
 * the shared WaitDialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;
import com.cysaza.bianjixingpad.share.WeiboHandler;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class UploadDialog extends BaseDialog {

    /**
     * Button for platform code 6; it gets both a click listener and a long-press listener in
     * bindListeners.
     */
    private ImageButton xinlangButton;

    /**
     * 腾讯微博按钮
     */
    private ImageButton tengxunButton;
    /**
     * 微信按钮
     */
    private ImageButton weixinButton;


    /**
     * 人人网按钮
     */
    private ImageButton renrenButton;

    /**
     * QQ按钮
     */
    private ImageButton qqButton;

    /**
     * 土豆按钮
     */
    private ImageButton tudouButton;

    /**
     * 优酷按钮
     */
    private ImageButton youkuButton;


    /**
     * 其它分享方式按钮
     */
    private ImageButton othersButton;

    /**
     * Bound in bindViews rather than bindListeners, so the dialog can be closed even before app
     * keys arrive and startUpload runs.
     */
    private ImageButton finishButton;


    /**
     * 上传程序，微博类
     */
    public static WeiboHandler uploader = null;

    /**
     * @see android.app.Dialog#onStop()
     */
    @Override
    protected void onStop() {
        // Whenever the dialog stops, for example after UploadCancelListener cancels it, the
        // spinner is closed so it does not stay on screen after this dialog.
        super.onStop();
        waitDialog.hideProgress();
    }

    public UploadDialog(Context context, String zipCode, String atsZipCode,
                        UploadInfo info) {
        super(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.upload_dlg);

        this.context = context;
        // Stored keys are read at construction, ahead of the connect-or-start decision in
        // onAttachedToWindow.
        UpgradeManager.loadAppKeys(context);
        // initTitleLayout creates handler, which the WeiboHandler below receives, so it has to run
        // before that constructor call. bindViews needs the layout set above, or findViewById
        // returns null and binding finishButton throws.
        initTitleLayout();
        bindViews();

        // One spinner serves the whole dialog. UploadHandler hides it when a result message
        // arrives, and uploadTarget and showWaitIfUploading show it.
        waitDialog = new WaitDialog(this, this.context);
        waitDialog.initProgressBar();

        MediaConfig.logEvent("UploadDlg", "UploadDlg s");
        // Assigned to the static field, so each new UploadDialog replaces the instance that
        // ExportCheckClickListener and WeixinClickListener read through UploadDialog.uploader.
        uploader = new WeiboHandler(this.context, handler, info, zipCode,
                atsZipCode);

    }

    /**
     * Runs once keys are known, called either from onAttachedToWindow or from handleConnectResult
     * on 1000. Platform listeners are bound only here, so until it runs every button except
     * finishButton ignores taps.
     */
    private void startUpload() {
        bindListeners();
        uploader.createWeibo();
        updateButtons();
        showWaitIfUploading();
    }

    /**
     * 移除授权凭据
     */
    final void removeToken(int type) {
        // Called by the Remove listeners after the user confirms; it does not repaint the buttons
        // itself.
        uploader.logout(type);
    }

    /**
     * 更新上传按钮的外观
     */
    final void updateButtons() {

        // Each platform's upload state picks a background. For youkuButton and tudouButton, state
        // 1 shows the ...3 drawable and any other state the ...1 drawable. For example, if
        // getUploadState(1) returns 4, youkuButton shows btn_savetoyouku1.
        int ustat = uploader.getUploadState(1);
        switch (ustat) {
            case 1:
                youkuButton.setBackgroundResource(R.drawable.btn_savetoyouku3);
                break;
            default:
                youkuButton.setBackgroundResource(R.drawable.btn_savetoyouku1);
                break;
        }

        ustat = uploader.getUploadState(2);
        switch (ustat) {
            case 1:
                tudouButton.setBackgroundResource(R.drawable.btn_savetotudou3);
                break;
            default:
                tudouButton.setBackgroundResource(R.drawable.btn_savetotudou1);
                break;
        }

        // The social buttons have no default branch. State 1 shows ...3, state 2 shows ...1 and
        // state 4 shows ...2. Any other value, such as 3 while an upload runs, leaves the current
        // background.
        ustat = uploader.getUploadState(4);
        switch (ustat) {
            case 1:
                renrenButton.setBackgroundResource(R.drawable.btn_savetorenren3);
                break;
            case 2:
                renrenButton.setBackgroundResource(R.drawable.btn_savetorenren1);
                break;
            case 4:
                renrenButton.setBackgroundResource(R.drawable.btn_savetorenren2);
                break;
        }

        ustat = uploader.getUploadState(3);
        switch (ustat) {
            case 1:
                qqButton.setBackgroundResource(R.drawable.btn_savetoqq3);
                break;
            case 2:
                qqButton.setBackgroundResource(R.drawable.btn_savetoqq1);
                break;
            case 4:
                qqButton.setBackgroundResource(R.drawable.btn_savetoqq2);
                break;
        }

        ustat = uploader.getUploadState(6);
        switch (ustat) {
            case 1:
                xinlangButton
                        .setBackgroundResource(R.drawable.btn_savetoxinlang3);
                break;
            case 2:
                xinlangButton
                        .setBackgroundResource(R.drawable.btn_savetoxinlang1);
                break;
            case 4:
                xinlangButton
                        .setBackgroundResource(R.drawable.btn_savetoxinlang2);
                break;
        }

        ustat = uploader.getUploadState(5);
        switch (ustat) {
            case 1:
                tengxunButton
                        .setBackgroundResource(R.drawable.btn_savetotengxun3);
                break;
            case 2:
                tengxunButton
                        .setBackgroundResource(R.drawable.btn_savetotengxun1);
                break;
            case 4:
                tengxunButton
                        .setBackgroundResource(R.drawable.btn_savetotengxun2);
                break;
        }

        // Platform code 7 belongs to weixinButton, the only social button here whose click first
        // checks isVideoSharerReady.
        ustat = uploader.getUploadState(7);
        switch (ustat) {
            case 1:
                weixinButton
                        .setBackgroundResource(R.drawable.btn_savetoweixin3);
                break;
            case 2:
                weixinButton
                        .setBackgroundResource(R.drawable.btn_savetoweixin1);
                break;
            case 4:
                weixinButton
                        .setBackgroundResource(R.drawable.btn_savetoweixin2);
                break;
        }

    }

    /**
     * 处理上传按钮的点击
     *
     * @param type 上传的类型
     */
    final void handleUploadClick(int type) {
        // The state is read fresh on every click, so the action does not depend on what the
        // buttons last showed.
        int currentUploadState = uploader.getUploadState(type);
        switch (currentUploadState) {
            case 1:
                // 提交认证
                uploader.login(type);
                break;
            case 2:
                // 直接上传
                uploadTarget(type);
                break;
            case 3:
                // 正在上传，提示等待
                String message = context
                        .getString(R.string.msg_upload_waiting);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // 已上传，是否重复上传询问
                ConfirmDialog dlg = new ConfirmDialog(
                        context,
                        context.getString(R.string.question_video_upload_again),
                        new RetryUploadCallback(this, type));
                dlg.show();
                break;
            // Any other state value is ignored, with no feedback.
            default:
                break;
        }
    }

    /**
     * 如果正在上传，显示个转圈的进度框表示仍在上传
     */
    private void showWaitIfUploading() {
        // refreshVideoState decides whether the spinner is shown when upload starts, so a video
        // upload still running shows up as busy.
        if (uploader.refreshVideoState()) {
            waitDialog.showProgress();
        }
    }

    /**
     * 上传到目标平台，做相关提示
     *
     * @param target 目标平台类型
     */
    final void uploadTarget(int target) {
        // Codes 1 and 2 upload the video file itself. Every other code shares a link to an already
        // uploaded video, so that branch always returns before the file upload below.
        if (target != 1
                && target != 2) {
            // 分享到社交平台，需先有已上传视频的链接
            StringBuilder videoName = new StringBuilder("");
            StringBuilder videoUrl = new StringBuilder("");
            // The builders are filled by buildVideoUrl, but only its return code is used here. A
            // return of 0 means there is no uploaded video to link to, so the user gets the
            // upload-first toast and nothing is published.
            int uploadCode = uploader.buildVideoUrl(videoName, videoUrl);
            if (uploadCode == 0) {
                String msg = context.getResources().getString(
                        R.string.assert_first_upload_video);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // From publishVideo's result, 601 gets the same upload-first toast and 602 a generic
            // error toast. Any other value is taken as the share having started.
            uploadCode = uploader.publishVideo(target);

            if (uploadCode == 601) {
                String msg = context.getResources().getString(
                        R.string.assert_first_upload_video);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else if (uploadCode == 602) {
                String msg = context.getResources().getString(
                        R.string.msg_upload_error);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                if (target != 3
                        && target != 7) {
                    // QQ和微信不显示等待框
                    waitDialog.showProgress();
                }
            }
            return;
        }
        // 上传到优酷或土豆
        if (!uploader.hasLocalVideo()) {
            String msg = context.getResources().getString(
                    R.string.assert_first_export_video);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner goes up before uploadVideoFile so it is visible while the upload runs.
        // UploadHandler hides it when a result message arrives.
        waitDialog.showProgress();
        String msg = context.getResources().getString(
                R.string.msg_now_uploading);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        uploader.uploadVideoFile(target);

    }

    /**
     * Every button is looked up from upload_dlg, so this needs setContentView to have run first.
     */
    private void bindViews() {
        youkuButton = (ImageButton) findViewById(R.id.btn_savetoyouku);
        tudouButton = (ImageButton) findViewById(R.id.btn_savetotudou);
        renrenButton = (ImageButton) findViewById(R.id.btn_savetorenren);
        qqButton = (ImageButton) findViewById(R.id.btn_savetoqq);
        tengxunButton = (ImageButton) findViewById(R.id.btn_savetotengxun);
        weixinButton = (ImageButton) findViewById(R.id.btn_savetoweixin);
        xinlangButton = (ImageButton) findViewById(R.id.btn_savetoxinlang);
        othersButton = (ImageButton) findViewById(R.id.btn_savetoothers);
        finishButton = (ImageButton) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new UploadCancelListener(this));
    }

    /**
     * Receives ConnectTask's code through onPostExecute. 1000 starts uploading, 1001 shows a
     * no-network toast, and 1002 or 1005 show a no-server toast. Any other code is ignored and the
     * platform buttons stay unbound.
     */
    final void handleConnectResult(int result) {
        // 处理连接结果
        switch (result) {
            case 1000:
                startUpload();
                break;
            case 1001:
                Toast.makeText(context, R.string.msg_no_network_connection,
                        Toast.LENGTH_LONG).show();
                break;
            case 1002:
            case 1005:
                Toast.makeText(context, R.string.msg_no_server,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * New listener objects are created on each call, so a second startUpload replaces the earlier
     * ones. weixinButton and othersButton get no long-press listener, so those two offer no token
     * removal.
     */
    private void bindListeners() {
        youkuButton.setOnClickListener(new YoukuClickListener(this));
        youkuButton.setOnLongClickListener(new YoukuLongClickListener(this));
        tudouButton.setOnClickListener(new TudouClickListener(this));
        tudouButton.setOnLongClickListener(new TudouLongClickListener(this));
        renrenButton.setOnClickListener(new RenrenClickListener(this));
        renrenButton.setOnLongClickListener(new RenrenLongClickListener(this));
        qqButton.setOnClickListener(new QqClickListener(this));
        qqButton.setOnLongClickListener(new QqLongClickListener(this));
        tengxunButton.setOnClickListener(new TengxunClickListener(this));
        tengxunButton
                .setOnLongClickListener(new TengxunLongClickListener(this));
        xinlangButton.setOnClickListener(new XinlangClickListener(this));
        xinlangButton.setOnLongClickListener(new XinlangLongClickListener(this));
        weixinButton.setOnClickListener(new WeixinClickListener(this));
        othersButton.setOnClickListener(new ExportCheckClickListener(this));
    }

    private void initTitleLayout() {

        // The handler is created first because both the title layout, through drag messages with
        // what 6, and the WeiboHandler post to it.
        handler = new UploadHandler(this);
        titleLayout = (DialogTitleLayout) this.findViewById(R.id.layout_title);
        titleLayout.setHandler(handler);
    }

    /**
     * @see android.app.Dialog#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaConfig.logEvent("UploadDlg", "onAttachedToWindow s");
        // 没有appkey信息时先连接服务器获取
        if (UpgradeManager.hasAppKeyInfo(context)) {
            startUpload();
        } else {
            // MediaConfig.currentAppKey is passed as ConnectTask's serverAddress argument.
            connectTask = new ConnectTask(this, context,
                    MediaConfig.currentAppKey);
            connectTask.execute();
        }

        MediaConfig.logEvent("UploadDlg", "onAttachedToWindow e");
    }

    /**
     * Holds the last ConnectTask started; it is assigned only when no app keys were found.
     */
    private ConnectTask connectTask = null;
    private DialogTitleLayout titleLayout;
    /**
     * Created in initTitleLayout; the same instance goes to the title layout and to the
     * WeiboHandler.
     */
    public Handler handler;
    /**
     * Package-visible so UploadHandler can hide the spinner.
     */
    WaitDialog waitDialog = null;
    /**
     * Package-visible so the listeners and UploadHandler can build toasts, strings and confirm
     * dialogs from it.
     */
    Context context;

}
