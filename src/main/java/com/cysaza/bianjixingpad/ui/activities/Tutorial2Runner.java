/*
 * Runnable whose only work is calling advanceStep on the second tutorial activity.
 */
package com.cysaza.bianjixingpad.ui.activities;

class Tutorial2Runner implements Runnable {

    final Tutorial2Activity activity;

    Tutorial2Runner(Tutorial2Activity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.advanceStep();
    }
}
