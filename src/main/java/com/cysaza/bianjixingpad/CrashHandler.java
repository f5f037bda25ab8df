package com.cysaza.bianjixingpad;

import android.content.Context;
import android.widget.Toast;

/**
 * The process's uncaught-exception handler (installed by QditorApplication). A crash shows a short
 * notice and writes its stack trace through CrashReporter, then goes on to the handler that was
 * installed before.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    /**
     * Makes a new handler the default one, keeping the current default as the next in line.
     */
    static CrashHandler install(Context context) {
        CrashHandler handler = new CrashHandler(context, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The reporter runs on its own looper thread; it is given time to show the notice and
        // write the log before the process goes down.
        new CrashReporter(this, ex).start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Called on the reporter's looper thread.
     */
    void showCrashNotice() {
        Toast.makeText(context, R.string.msg_crash_notice, Toast.LENGTH_LONG).show();
    }
}
