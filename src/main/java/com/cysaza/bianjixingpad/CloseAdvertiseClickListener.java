/*
 * Hides the activity's advertise area by calling setAdvertiseVisible(false) on each click; the
 * clicked view is not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class CloseAdvertiseClickListener implements View.OnClickListener {
    final QditorActivity activity;

    CloseAdvertiseClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setAdvertiseVisible(false);
    }
}
