/*
 * Moves the activity's pageScrollView forward one page on each click of its view.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

class RightArrowClickListener implements android.view.View.OnClickListener {
    final QditorActivity activity;

    RightArrowClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.pageScrollView.nextPage();
    }
}
