/*
 * Stops the shared player on each click, then decides from the timeline track at index 4 whether
 * to ask for confirmation before clearing. The dialog it shows gets one of two confirm callbacks.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;

class ClearAudioClickListener implements View.OnClickListener {

    final QditorMainActivity activity;

    ClearAudioClickListener(QditorMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        QditorApplication.player.stop();
        // More than one clip always shows the dialog. With exactly one clip, the dialog shows only
        // if that clip is not background or its first caption is not the literal "None", which is
        // the state a background reset in MusicDragListener leaves. An empty track shows nothing.
        if(activity.timeline.tracks[4].clips.size() > 1)
        {
            new ConfirmDialog(activity, activity.getString(R.string.question_removequestioncaption), new ClearAudioConfirmCallback(this)).show();
        }
        else if(activity.timeline.tracks[4].clips.size() == 1)
        {
            // The cast requires the track's single clip to be a FileBgmClip.
            FileBgmClip clip	= (FileBgmClip)activity.timeline.tracks[4].clips.get(0);
            if((clip.isBackground() == false) || (clip.caption[0].equals("None") == false))
            {
                new ConfirmDialog(activity, activity.getString(R.string.question_removequestioncaption), new ClearMusicConfirmCallback(this)).show();
            }
        }
    }
}
