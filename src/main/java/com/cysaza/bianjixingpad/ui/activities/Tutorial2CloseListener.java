/*
 * Click handler that finishes the second tutorial activity each time it is clicked.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class Tutorial2CloseListener implements View.OnClickListener {

    final Tutorial2Activity activity;

    Tutorial2CloseListener(Tutorial2Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
