// Stand-in for the Bugly crash-report service (com.tencent.bugly): it reports nothing; it only
// records the app id it was given so the code runs.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static String appId;

    public static void init(Context context, String appId, boolean isDebug) {
        Bugly.appId = appId;
    }
}
