package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.core.MediaConfig;

class InitThread extends Thread {
    final QditorActivity activity;

    InitThread(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaConfig.logEvent(this.activity.tag, "init Thread s");
        // initDone becomes true only after the assets are copied, and the update is posted
        // after that.
        this.activity.copyStorageAssets();
        this.activity.initDone = true;
        QditorActivity.postUpdateMessage();
        MediaConfig.logEvent(this.activity.tag, "init Thread e");
    }
}
