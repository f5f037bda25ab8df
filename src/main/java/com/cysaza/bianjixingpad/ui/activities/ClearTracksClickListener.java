/*
 * Stops the shared player on each click and, when the timeline tracks at index 2 and 3 together
 * hold at least one clip, asks for confirmation through ClearTracksConfirmCallback.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;

class ClearTracksClickListener implements View.OnClickListener {

    final QditorMainActivity activity;

    ClearTracksClickListener(QditorMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        QditorApplication.player.stop();
        // When both tracks are empty, the click only stops playback and shows no dialog.
        if(activity.timeline.tracks[2].clips.size() + activity.timeline.tracks[3].clips.size() > 0)
        {
            new ConfirmDialog(activity, activity.getString(R.string.question_removequestioncaption), new ClearTracksConfirmCallback(this)).show();
        }
    }
}
