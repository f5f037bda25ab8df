/*
 * Timer job that clears the activity's backPressedOnce flag, writing it from the timer's thread
 * when it fires.
 */
package com.cysaza.bianjixingpad;

import java.util.TimerTask;

// Task to reset the backPressedOnce flag
class ResetFlagTask extends TimerTask {
    final QditorActivity activity;

    ResetFlagTask(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
