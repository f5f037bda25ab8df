/*
 * Runs selectCurrentClip on the adapter's thread when message 1 arrives, so a selection can be
 * posted with a delay and cancelled by removing that message.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.os.Handler;
import android.os.Message;

class CachedClipHandler extends Handler {
        final CachedClipAdapter adapter;

        CachedClipHandler(CachedClipAdapter adapter) {
                this.adapter = adapter;
        }

        public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                        adapter.selectCurrentClip();
                        break;
                }
                super.handleMessage(msg);
        }
};
