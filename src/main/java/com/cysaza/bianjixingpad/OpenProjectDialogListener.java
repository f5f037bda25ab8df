/*
 * Screen-size callback for opening a saved project: it stores the chosen size index in the static
 * QditorActivity.screenSizeMode, looks up the project in the activity's adapter, and starts
 * QditorMainActivity with that project's file name.
 */
package com.cysaza.bianjixingpad;

import android.content.Intent;

import com.cysaza.bianjixingpad.core.MediaItem;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeCallback;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeDialog;

class OpenProjectDialogListener implements ScreenSizeCallback {
    final ProjectClickListener listener;

    OpenProjectDialogListener(ProjectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSizeSelected(ScreenSizeDialog dialog, int screenSizeIndex, int screenRatioIndex) {
        // Stored in a static field rather than in the intent, so the value is held across
        // activities.
        QditorActivity.screenSizeMode = screenSizeIndex;
        MediaItem project = this.listener.activity.projectAdapter.getEntry(screenRatioIndex);
        Intent intent = new Intent(this.listener.activity, QditorMainActivity.class);
        // flag 2 with the file name opens an existing project. The new-project path uses flag 1.
        intent.putExtra("flag", 2);
        intent.putExtra("projectName", project.fileName);
        this.listener.activity.startActivity(intent);
    }
}
