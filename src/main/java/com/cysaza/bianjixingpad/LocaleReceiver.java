package com.cysaza.bianjixingpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by QditorApplication for ACTION_LOCALE_CHANGED. The screens keep the texts of the old
 * language, so a language switch finishes every activity and ends the process; the next start
 * loads the new language.
 */
class LocaleReceiver extends BroadcastReceiver {
    final QditorApplication owner;

    LocaleReceiver(QditorApplication owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            this.owner.killProcessGroup();
        }
    }
}
