/*
 * Asks the activity to show its small ad layout on each click; the clicked view is not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

// Listener to handle the click action
class HelpClickListener implements View.OnClickListener {
    final QditorActivity activity;

    HelpClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSmallAdLayout();
    }
}
