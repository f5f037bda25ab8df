/*
 * Opens the activity's settings dialog through showSettingsDialog on each click of its view; the
 * clicked view is not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class BgMusicClickListener implements View.OnClickListener {
    final QditorActivity activity;

    BgMusicClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showSettingsDialog();
    }
}
