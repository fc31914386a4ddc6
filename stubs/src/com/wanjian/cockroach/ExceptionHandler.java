// Stand-in for the Cockroach library (com.wanjian.cockroach): what Cockroach tells the app about
// the exceptions it catches.
package com.wanjian.cockroach;

public abstract class ExceptionHandler {

    /**
     * An exception no code caught, on a thread other than the kept-alive main loop.
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * An exception thrown on the main loop, caught so the app keeps running.
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * The main loop now runs inside Cockroach's catch.
     */
    protected abstract void onEnterSafeMode();

    /**
     * An exception thrown on the main loop while an activity was being created, started or
     * resumed: that activity may now show a black screen.
     */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
