package com.cysaza.bianjixingpad.ui.activities;

import android.os.AsyncTask;

/**
 * Sets up the panels and loads every item list on a background thread. No progress is published;
 * on completion the activity shows the filled lists and dismisses the progress dialog.
 */
class PrepareTimelineTask extends AsyncTask<Void, Integer, Void> {

    final QditorMainActivity activity;

    PrepareTimelineTask(QditorMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All panels are initialised before any item list is loaded. Each loader is called with
        // false.
        activity.initMediaPanel();
        activity.initEffectPanel();
        activity.initTransitionPanel();
        activity.initAudioPanel();
        activity.loadVideoItems(false);
        activity.loadImageItems(false);
        activity.loadFilterItems(false);
        activity.loadTransitionItems(false);
        activity.loadTextItems(false);
        activity.loadStickerItems(false);
        activity.loadFrameItems(false);
        activity.loadMusicItems(false);
        activity.loadSoundItems(false);
        activity.loadRecordingItems(false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // After thread is finished: the filled libraries are shown on the UI thread.

        super.onPostExecute(result);
        activity.onItemsLoaded();

    }

    @Override
    protected void onPreExecute() {
        // Before thread is executed

        super.onPreExecute();

    }
}
