/*
 * Starts activities derived from DpWorkCore under Robolectric and checks what their class
 * annotations do: permission requests, the Bluetooth enable request, full-screen and orientation
 * flags, and the @DpDebug log window. start grants or withholds the two permissions, turns the
 * default Bluetooth adapter on or off, then builds the activity through its lifecycle. Full
 * records each permissionComplete and initBluetooth argument in lists that the tests compare.
 * Plain carries no annotations and exercises the float-window and toucher calls. After each test,
 * settle runs until the app's 2 s logo timer has fired.
 */
package com.ralvanix.dpwork;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvanix.dpwork.annotation.DpBluetooth;
import com.ralvanix.dpwork.annotation.DpDebug;
import com.ralvanix.dpwork.annotation.DpFullScreen;
import com.ralvanix.dpwork.annotation.DpPermission;
import com.ralvanix.dpwork.annotation.DpScreen;
import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.shuipin.host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalvik.system.PathClassLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J13: the core activity's annotations, read by DpWorkCore.onCreate, and its float windows. */
@RunWith(RobolectricTestRunner.class)
public class DpWorkCoreTest {

    @DpPermission({ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN})
    @DpBluetooth
    @DpFullScreen
    @DpScreen(vertical = false)
    @DpDebug
    public static class Full extends DpWorkCore {
        // Each initBluetooth argument is appended in call order; perm does the same for
        // permissionComplete.
        final List<Boolean> blue = new ArrayList<>();
        final List<Boolean> perm = new ArrayList<>();

        @Override
        protected void initBluetooth(boolean success) {
            blue.add(success);
        }

        @Override
        protected void permissionComplete(boolean allPass) {
            perm.add(allPass);
        }
    }

    public static class Plain extends DpWorkCore {
    }

    /**
     * Wall-clock time of the latest start call; settle measures the 2 s timer from it.
     */
    private static long started;

    /** The root screen is the app's LogoScreen: its 2 s timer fires in this test, not in the next one's set-up. */
    @After
    public void settle() throws InterruptedException {
        // Runs until 2.3 s after the latest start, which is past the 2 s timer with some margin.
        AppHost.runUntil(() -> System.currentTimeMillis() > started + 2300);
    }

    private static <T extends DpWorkCore> T start(Class<T> type, boolean grant, boolean blueOn) {
        started = System.currentTimeMillis();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(blueOn);
        // The context class loader becomes a PathClassLoader with an empty path whose parent is
        // the app's loader, so lookups through it reach the app's classes.
        Thread.currentThread().setContextClassLoader(new PathClassLoader("", AppHost.class.getClassLoader()));
        // setup() takes the activity through create, start and resume, so the annotations have
        // been acted on before get returns it.
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void annotatedActivityGrantedWithBluetoothOn() throws Exception {
        Full a = start(Full.class, true, true);
        assertEquals(List.of(true), a.perm);
        assertEquals(List.of(true), a.blue);
        // With permissions granted and Bluetooth already on, no enable request is started and
        // initBluetooth gets true at once.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        int flags = a.getWindow().getAttributes().systemUiVisibility;
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        ViewGroup content = a.findViewById(android.R.id.content);
        // The log window is the last child added to the content view: a ScrollView that wraps one
        // TextView.
        ScrollView box = (ScrollView) content.getChildAt(content.getChildCount() - 1);
        TextView log = (TextView) box.getChildAt(0);
        Lag.i("a line for the log window");
        // A Lag line reaches the window asynchronously, so the test runs until it appears rather
        // than checking straight away.
        AppHost.runUntil(() -> log.getText().toString().contains("a line for the log window"));
        assertTrue(log.getText().toString().contains("a line for the log window"));

        // A second @DpDebug activity: its box shows each new line once, however many were opened.
        Full b = start(Full.class, true, true);
        ViewGroup content2 = b.findViewById(android.R.id.content);
        TextView log2 = (TextView) ((ScrollView) content2.getChildAt(content2.getChildCount() - 1)).getChildAt(0);
        Lag.i("a second line");
        AppHost.runUntil(() -> shown(log2, "a second line") > 0);
        long end = System.currentTimeMillis() + 2000;
        // Runs for up to 2 s or until a duplicate shows up; exactly one copy must remain even with
        // two debug activities open.
        AppHost.runUntil(() -> shown(log2, "a second line") > 1 || System.currentTimeMillis() >= end);
        assertEquals(1, shown(log2, "a second line"));
    }

    private static long shown(TextView log, String line) {
        // Counts the log lines that contain the given text.
        return log.getText().toString().lines().filter(l -> l.contains(line)).count();
    }

    @Test
    public void bluetoothOffAsksToEnableAndTheAnswerReachesInitBluetooth() {
        Full a = start(Full.class, true, false);
        assertEquals(List.of(true), a.perm);
        assertTrue(a.blue.isEmpty());
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The enable request uses code 1024; its results are passed on to initBluetooth as true
        // for RESULT_OK and false for RESULT_CANCELED.
        assertEquals(1024, request.requestCode);
        a.onActivityResult(1024, Activity.RESULT_OK, null);
        a.onActivityResult(1024, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(true, false), a.blue);
    }

    @Test
    public void deniedPermissionGivesFalseAndNoBluetoothCheck() {
        Full a = start(Full.class, false, true);
        // Without the grant, permissionComplete has not run yet; the request is waiting for an
        // answer.
        assertTrue(a.perm.isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN}, asked.requestedPermissions);
        // One permission is denied out of two, so allPass must be false, and no Bluetooth check
        // follows.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The main looper is idled first, so queued work runs before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), a.perm);
        assertTrue(a.blue.isEmpty());
    }

    @Test
    public void plainActivityFloatWindowsAndToucher() {
        Plain a = start(Plain.class, false, true);
        // With no annotations, nothing is requested, the orientation stays portrait and the window
        // is not immersive.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(0, a.getWindow().getAttributes().systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The content view holds only its own child: without @DpDebug no log window is added.
        assertEquals(1, content.getChildCount());

        View v1 = new View(a), v2 = new View(a), own = new View(a), v4 = new View(a);
        own.setTag("own");
        for (View v : Arrays.asList(v1, v2, own, v4)) {
            // Each untagged view is tagged "floatView" as it is added; own keeps its "own" tag.
            a.addFloatWindow(v);
        }
        assertEquals("floatView", v1.getTag());
        a.removeFloatWindow(v4);
        assertEquals(-1, content.indexOfChild(v4));
        // removeAllFloatWindow removes only the "floatView" views still attached, v1 and v2, and
        // returns 2; own stays at index 1 after the original child.
        assertEquals(2, a.removeAllFloatWindow());
        assertEquals(2, content.getChildCount());
        assertEquals(own, content.getChildAt(1));

        View overlay = new View(a);
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Activity.WINDOW_SERVICE));
        // A toucher goes to the window manager instead of the content view, as the checks on
        // wm.getViews show.
        a.createToucher(overlay);
        assertTrue(wm.getViews().contains(overlay));
        a.removeToucher(overlay);
        assertFalse(wm.getViews().contains(overlay));
    }
}
