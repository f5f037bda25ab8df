/*
 * Hides the activity's advertise area by calling setAdvertiseVisible(false) on each click; the
 * clicked view is not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class StartButtonClickListener implements android.view.View.OnClickListener {
    final QditorActivity activity;

    StartButtonClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setAdvertiseVisible(false);
    }
}
