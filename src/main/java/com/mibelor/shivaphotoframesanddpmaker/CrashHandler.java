/*
 * Replaces the process's default uncaught-exception handler with one that relaunches the start
 * screen and kills the process. Each screen installs a fresh instance holding itself in onCreate,
 * so the most recently created screen is the one that builds the restart intent. The handler that
 * was set before is never called.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.content.Intent;

/**
 * Process-wide handler for uncaught exceptions: it prints the trace, restarts the app at SSA in a
 * new, cleared task and ends this process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        Intent intent = new Intent(activity, SSA.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they drop the old screens,
        // so SSA is alone in the new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
