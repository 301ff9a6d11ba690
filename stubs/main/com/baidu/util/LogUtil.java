package com.baidu.util;

import android.util.Log;

/**
 * Stand-in for an in-house logging helper that can't be had: logI writes an info line with
 * android.util.Log.
 */
public class LogUtil {

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
