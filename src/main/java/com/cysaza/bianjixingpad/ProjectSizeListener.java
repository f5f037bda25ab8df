/*
 * Runs after a screen size is picked for an existing project. It stores the size in the static
 * screenSizeMode, clears the shared CTimelineCtrl.instance, and starts PlayerActivity with flag 2
 * and the selected project's file name.
 */
package com.cysaza.bianjixingpad;

import android.content.Intent;

import com.cysaza.bianjixingpad.core.MediaItem;
import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeCallback;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeDialog;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class ProjectSizeListener implements ScreenSizeCallback {
    final QditorActivity activity;

    ProjectSizeListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeSelected(ScreenSizeDialog dialog, int screenSizeIndex, int screenRatioIndex) {
        QditorActivity.screenSizeMode = screenSizeIndex;
        CTimelineCtrl.instance = null;
        // Relies on selectedProjectIndex pointing at an entry of projectAdapter.
        MediaItem project = this.activity.projectAdapter.getEntry(this.activity.selectedProjectIndex);
        Intent intent = new Intent(this.activity, PlayerActivity.class);
        intent.putExtra("flag", 2);
        // Passes the project's file name, not its display name, as projectName, as the open path also does.
        intent.putExtra("projectName", project.fileName);
        this.activity.startActivity(intent);
    }
}
