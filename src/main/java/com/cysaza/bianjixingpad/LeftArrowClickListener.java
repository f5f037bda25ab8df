/*
 * Moves the activity's pageScrollView back one page on each click of its view.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class LeftArrowClickListener implements android.view.View.OnClickListener {
    final QditorActivity activity;

    LeftArrowClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.pageScrollView.previousPage();
    }
}
