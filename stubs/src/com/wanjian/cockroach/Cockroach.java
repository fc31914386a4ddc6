// Stand-in for the Cockroach library (com.wanjian.cockroach): keeps the app alive when an exception
// is thrown on the main thread, and passes uncaught exceptions of other threads to the handler.
package com.wanjian.cockroach;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class Cockroach {

    private static ExceptionHandler exceptionHandler;

    public static void install(Context context, ExceptionHandler handler) {
        exceptionHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
                exceptionHandler.onUncaughtExceptionHappened(thread, throwable));
        // Under Robolectric the host drives the main looper itself: Looper.loop() on the main
        // thread would block the test forever, so the safe loop is not entered there. Exceptions
        // thrown on the host's main looper are not bandaged: they go up to whoever runs the looper
        // (or to the default handler above).
        if ("robolectric".equals(Build.FINGERPRINT)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(Cockroach::safeLoop);
    }

    /**
     * Runs the main looper inside a try/catch, and loops again after every caught exception. It
     * returns only when the looper quits.
     */
    private static void safeLoop() {
        exceptionHandler.onEnterSafeMode();
        while (true) {
            try {
                Looper.loop();
                return;
            } catch (Throwable e) {
                if (inActivityLifecycle(e)) {
                    exceptionHandler.onMayBeBlackScreen(e);
                } else {
                    exceptionHandler.onBandageExceptionHappened(e);
                }
            }
        }
    }

    /**
     * Activity onCreate, onStart, onResume... are called through Instrumentation.callActivityOn*.
     */
    private static boolean inActivityLifecycle(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            if ("android.app.Instrumentation".equals(element.getClassName())
                    && element.getMethodName().startsWith("callActivityOn")) {
                return true;
            }
        }
        return false;
    }
}
