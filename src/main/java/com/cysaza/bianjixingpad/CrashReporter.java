package com.cysaza.bianjixingpad;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Runs on its own thread. It prepares a looper so that the UI calls in showCrashNotice have one.
 * Looper.loop() then keeps this thread alive.
 */
class CrashReporter extends Thread {
    final CrashHandler owner;
    private final Throwable error;

    CrashReporter(CrashHandler owner, Throwable cause) {
        this.owner = owner;
        this.error = cause;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.owner.showCrashNotice();
        // The millisecond timestamp gives each crash its own file, e.g.
        // com.cysaza.bianjixingpad-crash-<millis>.log. The writer below opens it in append mode.
        String fileName = new StringBuilder("com.cysaza.bianjixingpad").append("-crash-").append(System.currentTimeMillis()).toString() + ".log";
        File logFile = new File(Environment.getExternalStorageDirectory() + File.separator + "BianjixingPadLog", fileName);
        try {
            logFile.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(logFile, true);
            this.error.printStackTrace(new PrintWriter(writer, true));
            writer.close();
        }
        catch (Exception ignored) {
            // writing the crash log is best effort
        }
        // This call blocks, so run() does not return.
        Looper.loop();
    }
}
