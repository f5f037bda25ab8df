/*
 * Click handler that finishes the effect browsing activity it was built with, closing it on every
 * click.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class EffectBrowsingCloseListener implements View.OnClickListener {

    final EffectBrowsingActivity activity;

    EffectBrowsingCloseListener(EffectBrowsingActivity activity) {
        this.activity	= activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
