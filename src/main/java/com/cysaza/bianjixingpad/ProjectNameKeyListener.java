/*
 * Key handler for the project-name field that finishes or abandons an inline rename. While the
 * activity's pendingFlag is set, a key-up Enter accepts a non-empty trimmed name, swaps the edit
 * field back to the label and renames the selected project. A key-up Back leaves edit mode without
 * renaming. Every other event passes straight to the activity's onKeyDown.
 */
package com.cysaza.bianjixingpad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.ui.dialogs.ActionDialog;

class ProjectNameKeyListener implements View.OnKeyListener {
    final QditorActivity activity;

    ProjectNameKeyListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if((event.getAction() == KeyEvent.ACTION_UP) && (this.activity.pendingFlag)) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_ENTER: {
                    String name = this.activity.projectNameEdit.getText().toString().trim();
                    if(name.equals("")) {
                        new ActionDialog(this.activity, this.activity.getResources().getString(R.string.msg_input_projectname)).show();
                        // An empty or blank name keeps edit mode and pendingFlag on and skips
                        // onKeyDown, so the user can type again.
                        return false;
                    }

                    this.activity.pendingFlag = false;
                    this.activity.projectNameText.setVisibility(View.VISIBLE);
                    this.activity.projectNameEdit.setVisibility(View.INVISIBLE);
                    this.activity.projectNameText.setText(EditorUtil.ellipsize(name, 15));
                    // A negative index means no project is selected, so only the label changes.
                    if(this.activity.selectedProjectIndex >= 0) {
                        this.activity.renameProject(name);
                    }

                    ((InputMethodManager)QditorActivity.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.projectNameEdit.getWindowToken(), 0);
                    break;
                }
                case KeyEvent.KEYCODE_BACK:
                    // Back keeps whatever was typed in the field but neither updates the label nor
                    // renames.
                    this.activity.pendingFlag = false;
                    this.activity.projectNameText.setVisibility(View.VISIBLE);
                    this.activity.projectNameEdit.setVisibility(View.INVISIBLE);
                    break;
            }

            return this.activity.onKeyDown(keyCode, event);
        }

        return activity.onKeyDown(keyCode, event);
    }
}
