/*
 * Opens the activity's new-project dialog on each click; the clicked view is not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class NewClickListener implements View.OnClickListener {
    final QditorActivity activity;

    NewClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showNewProjectDialog();
    }
}
