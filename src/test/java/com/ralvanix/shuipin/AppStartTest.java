/*
 * Launches the app through AppHost and records the class of each screen it shows. The test checks
 * the first screen and that Bluetooth has started, then runs the main looper until MainScreen
 * appears and checks the full order. Finally it recreates the activity and checks that only the
 * restored MainScreen is present and on top.
 */
package com.ralvanix.shuipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ralvanix.shuipin.core.MainActivity;
import com.ralvanix.shuipin.host.AppHost;
import com.ralvanix.shuipin.view.LogoScreen;
import com.ralvanix.shuipin.view.MainScreen;
import com.ralvanix.shuipin.view.ScanScreen;
import com.telvotor.blue.Bun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1: the launcher finds LogoScreen, then ScanScreen after 2 s, then MainScreen after the turning. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startGoesFromLogoThroughScanToMainAndStartsBluetooth() throws Exception {
        List<Class<?>> shown = new ArrayList<>();
        ActivityController<MainActivity> app = AppHost.launch((Fragment screen) -> shown.add(screen.getClass()));
        assertEquals(LogoScreen.class, shown.get(0));
        assertNotNull(Bun.get());
        // A registered LE scan callback shows that a scan was started during launch.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // runUntil drives the app until MainScreen is shown, covering the timed move from the logo
        // onward.
        AppHost.runUntil(() -> shown.contains(MainScreen.class));
        assertEquals(Arrays.asList(LogoScreen.class, ScanScreen.class, MainScreen.class), shown);

        // Recreated from its saved state (a rotation, say), the activity shows the restored screen alone.
        app.recreate();
        // Idling commits the fragment transactions of the restore before the manager is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> screens = app.get().getSupportFragmentManager().getFragments();
        assertEquals(1, screens.size());
        assertEquals(MainScreen.class, screens.get(0).getClass());
        // getTopFragment points to the restored instance, not to one left over from before the
        // recreate.
        assertSame(screens.get(0), app.get().getTopFragment());
    }
}
