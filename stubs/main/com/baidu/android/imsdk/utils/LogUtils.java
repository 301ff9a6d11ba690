package com.baidu.android.imsdk.utils;

import android.util.Log;

/**
 * Stand-in for the IM SDK's logging helper, which can't be had: d writes a debug line with
 * android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
