/*
 * Sends log messages at verbose, info, warning and error level, all tagged with one application
 * name; init must run first, since until then AppName holds null.
 */
package com.ralvanix.dpwork.util;

import android.content.Context;
import android.util.Log;

/**
 * Log日志
 */

public class Lag {

    public static void init(Context context){
        AppName = AppUtils.getAppName(context);
    }

    public static String AppName;

    public static void v(String message) {
        Log.v(AppName, message);
    }

    public static void i(String message) {
        Log.i(AppName, message);
    }

    public static void e(String message) {
        Log.e(AppName, message);
    }

    public static void w(String message) {
        Log.w(AppName, message);
    }
}
