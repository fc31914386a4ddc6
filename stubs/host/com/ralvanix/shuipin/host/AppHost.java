package com.ralvanix.shuipin.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralvanix.shuipin.R;
import com.ralvanix.shuipin.core.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import dalvik.system.PathClassLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part (Robolectric is no phone): plays what a phone gives the app, then starts the
 * manifest's launcher activity as a phone's launcher would.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * When the app was last launched: LogoScreen's 2 s timer runs on a thread of its own.
     */
    private static long launched;

    /**
     * Runs the main looper until the splash's timer has fired, so that its screen change comes in
     * the test that launched the app and not in the next test's set-up.
     */
    public static void settle() throws InterruptedException {
        runUntil(() -> System.currentTimeMillis() > launched + 2300);
    }

    /**
     * Permissions granted, Bluetooth on, the buzzer known to the media player, and the context
     * class loader a PathClassLoader as on a phone; then the launcher activity is created,
     * started and resumed. Each screen that comes up is handed to onScreen when it resumes.
     */
    public static ActivityController<MainActivity> launch(Consumer<Fragment> onScreen) {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                                onScreen.accept(f);
                            }
                        }, false);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.buzzer),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        Thread.currentThread().setContextClassLoader(new PathClassLoader("", AppHost.class.getClassLoader()));
        launched = System.currentTimeMillis();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper along with real time (LogoScreen's timer runs on a thread of its own)
     * until done says so, for ten seconds at the most.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
