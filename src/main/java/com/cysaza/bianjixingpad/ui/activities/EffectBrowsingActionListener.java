/*
 * Click handler that calls loadCurrentTab on the effect browsing activity for every click it
 * receives.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class EffectBrowsingActionListener implements View.OnClickListener {

    final EffectBrowsingActivity activity;

    EffectBrowsingActionListener(EffectBrowsingActivity activity) {
        this.activity	= activity;
    }

    public void onClick(View v) {
        activity.loadCurrentTab();
    }
}
