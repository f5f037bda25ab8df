package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.upgrade.TaskListener;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

class ActivityCallback extends TaskListener {
    final QditorActivity activity;
    ActivityCallback(QditorActivity activity) {
        this.activity = activity;
    }
    /**
     * The version argument is ignored; only the VersionInfo reaches the activity.
     */
    @Override
    public void onResult(VersionInfo info, int version) {
        activity.sendVersionInfo(info);
    }
}
