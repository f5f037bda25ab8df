/*
 * A click on a project item opens a ScreenSizeDialog for that position. Its first argument is -1,
 * and an OpenProjectDialogListener wrapping this listener receives the chosen size.
 */
package com.cysaza.bianjixingpad;

import android.view.View;
import android.widget.AdapterView;

import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeDialog;

class ProjectClickListener implements AdapterView.OnItemClickListener {
    final QditorActivity activity;

    ProjectClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ScreenSizeDialog dialog = new ScreenSizeDialog(this.activity, -1, position, new OpenProjectDialogListener(this));
        dialog.show();
    }
}
