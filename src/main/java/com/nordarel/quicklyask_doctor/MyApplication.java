/*
 * Provides a static helper that finds the current process's name by matching its pid among the
 * running app processes. The result can be null.
 */
package com.nordarel.quicklyask_doctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

/**
 * 应用的 Application
 */
public class MyApplication extends Application {

    /**
     * 当前进程名，融云只在主进程中连接
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for one whose pid equals this process's pid. It returns null
        // when none matches, so callers must handle null.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
