/*
 * Timer task that calls TrialMessageDialog.verifyLicense on each tick, on the Timer's own
 * background thread.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import java.util.TimerTask;

class TrialTimerTask extends TimerTask {
    final TrialMessageDialog owner;

    TrialTimerTask(TrialMessageDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void run() {
        this.owner.verifyLicense();
    }
}
