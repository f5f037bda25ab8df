/*
 * Click handler that finishes the first tutorial activity each time it is clicked.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class Tutorial1CloseListener implements View.OnClickListener {

    final Tutorial1Activity activity;

    Tutorial1CloseListener(Tutorial1Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
