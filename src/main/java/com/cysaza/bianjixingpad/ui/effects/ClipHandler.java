/*
 * Calls selectCurrentClip when message 1 arrives; ClipGestureListener posts it 300 ms after a
 * confirmed tap and removes it on a double tap.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.os.Handler;
import android.os.Message;

class ClipHandler extends Handler {
    final ClipAdapter adapter;

    ClipHandler(ClipAdapter adapter) {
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
