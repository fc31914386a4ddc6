/*
 * Opens one private shared preferences store for the Bluetooth module from the application
 * context; initPrefs must run first.
 */
package com.telvotor.bluetooth.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 蓝牙模块的本地存储
 */
public class PrefsUtil {

    private static SharedPreferences prefs;

    public static void initPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("telvotor_bluetooth", Context.MODE_PRIVATE);
    }
}
