/*
 * Calls the activity's exportSelectedProject on each click; the clicked view is not used.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final QditorActivity activity;

    UploadClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.exportSelectedProject();
    }
}
