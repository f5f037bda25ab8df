package com.cysaza.bianjixingpad;

import android.app.Activity;

import com.cysaza.bianjixingpad.core.MediaConfig;

/**
 * Stand-in for the analytics service the app was built with (its SDK is not available). It sends
 * nothing anywhere: attaching an activity is only counted and logged locally.
 */
public class StatsAgent {
    private static StatsAgent instance;
    private String lastActivity = "";
    private int attachCount = 0;

    private StatsAgent() {
    }

    /**
     * The one agent of the process, created on first use; never null.
     */
    public static synchronized StatsAgent getInstance() {
        if (instance == null) {
            instance = new StatsAgent();
        }
        return instance;
    }

    /**
     * Starts a session for the given activity.
     */
    public void attach(Activity activity) {
        lastActivity = activity.getClass().getName();
        ++attachCount;
        MediaConfig.logEvent("StatsAgent", "attach " + lastActivity + " #" + attachCount);
    }
}
