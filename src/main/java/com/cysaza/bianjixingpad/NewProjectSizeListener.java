/*
 * Runs after a screen size is picked for a new project. It stores the size in the static
 * screenSizeMode, ignores the ratio, and picks a default name. It then starts QditorMainActivity
 * with flag 1 and that name.
 */
package com.cysaza.bianjixingpad;

import android.content.Intent;

import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeCallback;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeDialog;

class NewProjectSizeListener implements ScreenSizeCallback {
    final QditorActivity activity;

    NewProjectSizeListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeSelected(ScreenSizeDialog dialog, int screenSizeIndex, int screenRatioIndex) {
        QditorActivity.screenSizeMode = screenSizeIndex;
        int count = this.activity.projectAdapter.getCount();
        int number = 1;
        // find the first "My Story<n>" name that no existing project uses
        while(true) {
            int index = 0;
            // The match is exact and case-sensitive. With projects "My Story1" and "My Story3",
            // number 1 matches and number 2 reaches index == count, so "My Story2" is used.
            while((index < count) && (!this.activity.projectAdapter.getEntry(index).name.contentEquals("My Story" + number))) {
                ++index;
            }
            // index == count means no project uses the name. At most count + 1 numbers are tried,
            // so the loop ends.
            if(index == count) {
                Intent intent = new Intent(this.activity, QditorMainActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("projectName", "My Story" + number);
                this.activity.startActivity(intent);
                return;
            }

            ++number;
        }
    }
}
