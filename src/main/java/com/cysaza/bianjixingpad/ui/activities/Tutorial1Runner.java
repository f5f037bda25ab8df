/*
 * Runnable whose only work is calling advanceStep on the first tutorial activity.
 */
package com.cysaza.bianjixingpad.ui.activities;

class Tutorial1Runner implements Runnable {

    final Tutorial1Activity activity;

    Tutorial1Runner(Tutorial1Activity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.advanceStep();
    }
}
