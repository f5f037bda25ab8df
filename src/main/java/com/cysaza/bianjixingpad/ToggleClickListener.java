package com.cysaza.bianjixingpad;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final QditorActivity activity;

    ToggleClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click on the attached view hides the advertise view.
     */
    @Override
    public void onClick(View v) {
        activity.setAdvertiseVisible(false);
    }
}
