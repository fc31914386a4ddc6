/*
 * Formats the current time to the millisecond in the device's default locale.
 */
package com.ralvanix.dpwork.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CountDownTimeTextUtil {

    /**
     * The time now, e.g. "2024-05-01 09:30:00.123", for log lines.
     */
    public static String nowTime() {
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }
}
