/*
 * Opens the activity's project dialog through showProjectDialog on each click; the clicked view is
 * not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final QditorActivity activity;

    PlayClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showProjectDialog();
    }
}
