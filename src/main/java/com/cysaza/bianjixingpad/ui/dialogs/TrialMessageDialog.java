/*
 * Shows a message and, once the user confirms, polls a payment check on a timer until the check
 * resolves. TrialOkListener sets pending and calls onConfirm. On the next focus gain, a Timer
 * starts running TrialTimerTask, which calls verifyLicense on the timer's thread. A passed check
 * with fetched upgrade info posts that info as message 25 to QditorActivity's handler. A failure
 * code other than 100 posts message 20. Both of these outcomes stop the timer and dismiss the
 * dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

import java.util.Timer;

public class TrialMessageDialog extends BaseDialog {
    private ImageButton completeButton;
    private Context context;
    private Handler handler;
    private TextView messageView;
    TrialListener listener;
    private Button okButton;
    /**
     * Set when OK is pressed; the next focus gain clears it and starts polling.
     */
    boolean pending = false;
    public final long periodMillis = 1000;
    public final long timeoutMillis = 60000;
    public Timer timer = null;
    private DialogTitleLayout titleLayout;
    /**
     * Counts verifyLicense runs since polling last started and is reset to 0 on each start.
     */
    private int attempts = 0;
    public final int maxAttempts = 15;

    public TrialMessageDialog(Context ctx, String msg, TrialListener listener2) {
        super(ctx);
        // Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.trialmsg_dlg);
        this.context = ctx;
        this.listener = listener2;
        initButtons();
        initTitle();
        this.messageView = (TextView) findViewById(R.id.txtmsgcaption);
        this.messageView.setText(msg);
    }

    private void initButtons() {
        this.pending = false;
        this.completeButton = (ImageButton) findViewById(R.id.btn_complete);
        this.completeButton.setOnClickListener(new TrialCancelListener(this));
        this.okButton = (Button) findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(new TrialOkListener(this));
    }

    private void initTitle() {
        this.titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
        this.handler = new TrialDragHandler(this);
        this.titleLayout.setHandler(this.handler);
    }

    // polled by the timer: once paid, fetch upgrade info and hand it to the activity
    public void verifyLicense() {
        // The one-slot array lets checkPayStatus and getUpgradeInfo report an error code alongside
        // their boolean result.
        int[] errorinfo = new int[1];
        boolean checkLicense = UpgradeManager.checkPayStatus(QditorActivity.appContext, errorinfo);
        if (checkLicense) {
            errorinfo[0] = 10000;
            VersionInfo info = new VersionInfo();
            if (UpgradeManager.getUpgradeInfo(QditorActivity.appContext, true, true, errorinfo, info)) {
                // The timer is cancelled before posting, so no further check runs once the result
                // has been handed to the activity. If getUpgradeInfo fails, polling simply
                // continues.
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                Bundle b = new Bundle();
                // The activity has to read the VersionInfo back as a Serializable under the same
                // versioninfo key.
                b.putSerializable("versioninfo", info);
                Message m = QditorActivity.instance.messageHandler.obtainMessage();
                m.setData(b);
                m.what = 25;
                QditorActivity.instance.messageHandler.sendMessage(m);
                dismiss();
            }
        } else if (errorinfo[0] != 100) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            Message m2 = QditorActivity.instance.messageHandler.obtainMessage();
            m2.arg1 = R.string.msg_no_network_connection;
            m2.what = 20;
            QditorActivity.instance.messageHandler.sendMessage(m2);
            dismiss();
        }
        // Each run is counted, including ones that have just dismissed the dialog. If the code
        // stays at 100, the 16th run makes attempts 16 and stops the timer, about 16 minutes after
        // polling began.
        this.attempts++;
        if (this.attempts > 15 && this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a focus gain while pending starts polling, so polling begins the first time focus
        // returns after OK. Any old timer is cancelled first, so at most one Timer polls at a
        // time.
        if (this.pending && hasFocus) {
            this.attempts = 0;
            this.pending = false;
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            this.timer = new Timer();
            // The first check runs after 60000 ms, then every 60000 ms at a fixed rate.
            this.timer.scheduleAtFixedRate(new TrialTimerTask(this), 60000, 60000);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
