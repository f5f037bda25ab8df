/*
 * Lets the Enter key end text editing on the player screen. When Enter is released, it commits the
 * edit box text and returns the active timeline's edit state to STATE_NONE. It then hides the
 * edited effect, saves changes on a secondary timeline and unlocks the player. Every key event,
 * Enter included, is then passed to screen.onKeyDown, and its result is returned.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.view.KeyEvent;
import android.view.View;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;

class PlayerKeyListener implements View.OnKeyListener {

    final CPlayerScreen screen;
    
    PlayerKeyListener(CPlayerScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP is acted on, so a single Enter press commits once, not on both key down
        // and key up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                screen.commitEditText();
                if (QditorApplication.player.isMainTimeline()) {
                    screen.playerEditState = CPlayerScreen.STATE_NONE;
                    if (QditorActivity.clipEffect != null) {
                        QditorActivity.clipEffect.setVisible(false);
                    }
                } else {
                    screen.clipEditState = CPlayerScreen.STATE_NONE;
                    if (QditorActivity.secondaryEffect != null) {
                        QditorActivity.secondaryEffect.setVisible(false);
                    }
                    screen.saveIfChanged();
                }
                QditorApplication.player.unlock();
            }
        }
        return screen.onKeyDown(keyCode, event);
    }
}
