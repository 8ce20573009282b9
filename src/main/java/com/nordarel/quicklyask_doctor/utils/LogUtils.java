/*
 * Forwards to android.util.Log at debug and error level. The message passes through
 * String.valueOf, so a null msg is logged as the text "null".
 */
package com.nordarel.quicklyask_doctor.utils;

import android.util.Log;

/**
 * 日志工具，msg 可以为 null
 */
public class LogUtils {

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
