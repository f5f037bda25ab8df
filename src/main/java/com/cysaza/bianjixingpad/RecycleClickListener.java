/*
 * A click asks for confirmation only when the list is non-empty and a project is selected;
 * otherwise it is ignored. The answer goes to a DeleteConfirmListener built around this listener.
 */
package com.cysaza.bianjixingpad;

import android.view.View;

import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;

class RecycleClickListener implements View.OnClickListener {
    final QditorActivity activity;

    RecycleClickListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if((this.activity.projectAdapter.getCount() != 0) && (this.activity.selectedProjectIndex != -1)) {
            String question = this.activity.getResources().getString(R.string.question_delete_project);
            ConfirmDialog dialog = new ConfirmDialog(this.activity, question, new DeleteConfirmListener(this));
            dialog.show();
        }
    }
}
