package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.upgrade.TaskListener;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

class TrialCheckListener extends TaskListener {
    final QditorActivity activity;
    TrialCheckListener(QditorActivity activity) {
        this.activity = activity;
    }
    /**
     * The code argument is ignored; only the VersionInfo reaches the activity.
     */
    @Override
    public void onUpdateResult(VersionInfo info, int code) {
        QditorActivity.postVersionInfo(activity, info);
    }
}
