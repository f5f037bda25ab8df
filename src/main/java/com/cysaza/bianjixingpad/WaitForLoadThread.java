/*
 * Polls every 50 ms until fewer than two activities are on the stack or over a second has passed,
 * then posts an update if the activity finished initializing.
 */
package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.ui.ActivityStack;

// Waits up to one second while two or more activities are on the stack
class WaitForLoadThread extends Thread {
    final QditorActivity activity;

    WaitForLoadThread(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long startTimer = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            long currentTimer = System.currentTimeMillis();
            // Checked only after each sleep, so a timeout exits after about 1050 ms.
            if (ActivityStack.getInstance().size() < 2
                    || currentTimer - startTimer > 1000)
                break;
        }
        if (activity.initDone) {
            QditorActivity.postUpdateMessage();
        }
    }
}
