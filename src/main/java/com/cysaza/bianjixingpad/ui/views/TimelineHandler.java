/*
 * Runs timeline updates on the Handler's thread, chosen by msg.what. Code 1 scrolls the timeline
 * to currentTime and reports the time to the main activity. Code 2 attaches a clip's view to the
 * timeline and increments TimelineManager.parseIndexB. Code 3 detaches a clip's view. Code 5 sets
 * the current time from arg1 and seeks the player there. Other codes do nothing beyond the base
 * handler.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.player.TimelineManager;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class TimelineHandler extends Handler {

    final CTimelineCtrl timeline;

    TimelineHandler(CTimelineCtrl timeline) {
        this.timeline = timeline;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Scrolls so the current time stands at the timeline's left padding, then reports
                // both the timeline time and the player time. While paused, the player applies a
                // seek later on its own thread (its play time is still the old one here), so the
                // time just placed is reported.
                CTimelineCtrl.timelineScroll.scrollTo(
                        EditorUtil.timeToPixel(
                                (int) timeline.currentTime), 0);
                QditorMainActivity.instance.onEffectMoved(
                        timeline.currentTime,
                        QditorApplication.player.isPlaying() ? (int) QditorApplication.player
                                .getPlayTime() : (int) timeline.currentTime);
            }
                break;
            case 2: {
                KeyguardManager km = (KeyguardManager) QditorActivity.appContext
                        .getSystemService(Context.KEYGUARD_SERVICE);
                // While the keyguard restricts input no view is added, but parseIndexB is still
                // incremented for the message.
                if (!km.inKeyguardRestrictedInputMode()) {
                    Clip c = (Clip) msg.obj;
                    if (c != null && c.view != null) {
                        // A view can have only one parent, and addView throws if it already has
                        // one, so the view is first removed from its old parent.
                        if (c.view.getParent() != null) {
                            ((ViewGroup) c.view.getParent())
                                    .removeView(c.view);
                        }
                        timeline.addView(c.view);
                    }
                }
                TimelineManager.parseIndexB++;
            }
                break;
            case 3: {
                Clip c = (Clip) msg.obj;
                timeline.removeView(c.view);
            }
                break;
            case 5: {
                // arg1 carries the time as an int. It is stored in the shared CTimelineCtrl
                // instance before the player seeks to it.
                CTimelineCtrl.instance.currentTime = msg.arg1;
                QditorApplication.player.seekTo(
                        (int) CTimelineCtrl.instance.currentTime, false);
            }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
