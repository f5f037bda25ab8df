/*
 * Application entry point that sets up process-wide state on start and tears it down on shutdown.
 * onCreate installs the crash handler, creates the activity stack, registers for locale changes,
 * fills the server paths, and builds the shared player and two TimelineManager instances held in
 * static fields. shutdown releases those same objects in turn, clears the statics, and then ends
 * every tracked activity and the process itself.
 */
package com.cysaza.bianjixingpad;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.player.TimelineManager;
import com.cysaza.bianjixingpad.ui.ActivityStack;

public class QditorApplication extends Application {
    static String logTag = "QditorApplication";
    public static TimelineManager cacheManager = null;
    public static CPlayer player = null;
    public static TimelineManager settingsStore = null;

    /**
     * 处理系统语言切换
     */
    private BroadcastReceiver localeReceiver = new LocaleReceiver(this);

    /**
     * Finishes tracked activities, asks the system to kill this package's background processes,
     * and finally kills the current process, so no code after this call runs.
     */
    final synchronized void killProcessGroup() {
        ActivityStack activityStack = ActivityStack.getInstance();
        if(activityStack != null) {
            activityStack.finishAll();
        }

        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .killBackgroundProcesses(getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Expects onCreate to have run: each static is dereferenced before being nulled, so all three
     * objects must be non-null on entry.
     */
    public synchronized void shutdown() {
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
        }

        player.release();
        player = null;

        cacheManager.release();
        cacheManager = null;

        settingsStore.release();
        settingsStore = null;

        killProcessGroup();
    }

    /**
     * Sets the addresses of the app's own server (pay, licence, update and app-key pages) and the
     * device id they are queried with. Runs at process start so that the pay page has its host
     * before the main screen's initDefines.
     */
    static void initServerPaths(Context context) {
        String strHomePage = context.getResources().getString(R.string.homepage_url);

        MediaConfig.pathPrefix = "http://" + strHomePage;
        MediaConfig.androidCheckPath = MediaConfig.pathPrefix
                + "/androidcheck.php";
        MediaConfig.payPath = MediaConfig.pathPrefix + "/arpay.php";
        MediaConfig.updatePath = MediaConfig.pathPrefix + "/app/update.php";
        MediaConfig.appKeyPath = MediaConfig.pathPrefix + "/app/appkey.php";
        MediaConfig.currentAppKey = android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A crash anywhere in the process writes its log through CrashReporter.
        CrashHandler.install(this);

        ActivityStack.create();

        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        EditorUtil.init(getApplicationContext());
        initServerPaths(this);

        // These three statics are what shutdown releases; they are created last, after the paths
        // and utilities are ready.
        cacheManager = new TimelineManager();
        player = new CPlayer();
        settingsStore = new TimelineManager();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
