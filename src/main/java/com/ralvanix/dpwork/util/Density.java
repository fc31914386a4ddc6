/*
 * Derives one density from the screen's pixel width and a design width in dp and keeps it in
 * static fields. It writes that density into the application's display metrics at once, and into
 * each activity's metrics as the activity is created. setDensity must run before any activity
 * starts, because only activities created after the callback is registered get the scaled values.
 */
package com.ralvanix.dpwork.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Screen fitting: scales the density so the screen is designWidthDp wide, for the application's
 * resources and for every activity created afterwards.
 */
public class Density {

    private static float appDensity;
    private static float appScaledDensity;
    private static int appDensityDpi;

    public static void setDensity(Application application, int designWidthDp) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // Pixels per dp. For example, 1080 pixels wide with a design width of 360 gives 3, so 1 dp
        // draws as 3 pixels.
        appDensity = (float) appMetrics.widthPixels / designWidthDp;
        // The font scale the user chose is kept.
        appScaledDensity = appDensity * (appMetrics.scaledDensity / appMetrics.density);
        // 160 dpi is density 1, so a density of 3 becomes 480.
        appDensityDpi = (int) (appDensity * 160);
        apply(appMetrics);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An activity's resources carry their own metrics from the device, so they are
                // overwritten as the activity is created.
                apply(activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Mutates the metrics object in place, so every reader of that object sees the scaled values.
     */
    private static void apply(DisplayMetrics metrics) {
        metrics.density = appDensity;
        metrics.scaledDensity = appScaledDensity;
        metrics.densityDpi = appDensityDpi;
    }
}
