/*
 * Drives the library's send, stop, scan and listener calls through the instance that Bun.init
 * builds, with Robolectric's Bluetooth shadows standing in for the device. Each check reads the
 * shadow advertiser or scanner, or bun.blueType(). Timed stops and cool-downs are measured in real
 * time with AppHost.runUntil, which runs the main looper alongside the clock. Instant effects are
 * checked straight after the call or after idling the looper. The scan and destroy tests rebuild
 * or tear down the instance, so every test starts from setUp's fresh Bun.init.
 */
package com.telvotor.bluetooth;

import static android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED;
import static android.bluetooth.BluetoothAdapter.EXTRA_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import com.ralvanix.shuipin.blue.BlueSend;
import com.ralvanix.shuipin.host.AppHost;
import com.telvotor.blue.Bun;
import com.telvotor.bluedata.BlueSendData;
import com.telvotor.bluedata.BlueSettings;
import com.telvotor.bluetooth.face.BlueExtInterface;
import com.telvotor.bluetooth.face.BlueExtListener;
import com.telvotor.bluetooth.protocol.AdvertiseBuilder;
import com.telvotor.bluetooth.protocol.ProtocolTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** J8-J11: the library's calls through Bun, with Robolectric's Bluetooth shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class BlueDataManagerTest {

    /**
     * The default adapter is shared by every shadow lookup below, so all checks see the same
     * device.
     */
    private BluetoothAdapter adapter;
    private BlueSettings settings;
    private BlueExtInterface bun;

    /**
     * Bluetooth is enabled before Bun.init, and the settings carry a set-up activity, so the
     * instance starts on a working adapter.
     */
    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        settings = new BlueSettings.Builder().setActivity(Robolectric.buildActivity(Activity.class).setup().get()).build();
        Bun.init(settings);
        bun = Bun.get();
    }

    private ShadowBluetoothLeAdvertiser adv() {
        return shadowOf(adapter.getBluetoothLeAdvertiser());
    }

    /**
     * Used here as the number of advertisements running: 0 once a send stops, 1 while one is on.
     */
    private int on() {
        return adv().getAdvertisementRequestCount();
    }

    /**
     * Manufacturer data under id from the last advertisement started, which is still readable
     * after it stops.
     */
    private byte[] sent(int id) {
        return adv().getLastAdvertisingData().getManufacturerSpecificData().get(id);
    }

    /**
     * The copy lets a send change its buffer in place while the test's arrays stay intact for the
     * later compares.
     */
    private static BlueSendData data(byte[] d) {
        return new BlueSendData.Builder().setData(d.clone()).build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time since t once the main looper, run along with real time, shows nothing advertising. */
    private long stoppedAfter(long t) throws InterruptedException {
        // runUntil gives up silently after ten seconds, so the asserts below are what turn a
        // missing stop into a failure.
        AppHost.runUntil(() -> on() == 0);
        assertEquals(0, on());
        assertEquals(0, bun.blueType());
        return System.currentTimeMillis() - t;
    }

    /** Lets ms of real time pass with the main looper running, as on a phone. */
    private static void pass(long ms) throws InterruptedException {
        // Timers fire on their own threads against the real clock, so real time is waited out
        // rather than only advancing the looper.
        long end = System.currentTimeMillis() + ms;
        AppHost.runUntil(() -> System.currentTimeMillis() >= end);
    }

    private static void state(int s) {
        // The broadcast is queued on the main looper, so idle() runs the state receiver before the
        // caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION_STATE_CHANGED).putExtra(EXTRA_STATE, s));
        idle();
    }

    @Test
    public void initAnswersAndBluetoothStateReachesTheListener() {
        assertNotNull(bun);
        assertEquals(180, settings.getBroadcastDuration());
        assertEquals(360, settings.getFastDuration());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, settings.getScanMode());
        List<Boolean> seen = new ArrayList<>();
        bun.setBluetoothListener(seen::add);
        // All four transitions are sent in order, but the listener hears only OFF as false and ON
        // as true; the TURNING states report nothing.
        for (int s : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}) {
            // The shadow's state is set first, so the adapter agrees with each broadcast.
            shadowOf(adapter).setState(s);
            state(s);
        }
        assertEquals(Arrays.asList(false, true), seen);
    }

    @Test
    public void sendsAdvertiseTheirDataAndStopAsTheirKindSays() throws Exception {
        // Called on the main thread, each send and stop runs at once; the timed stops come on timer threads.
        byte[] d7 = {1, 2, 3, 4, 5, 6, 7}, m = new byte[21], a = {10}, b = {11}, c = {12};
        // m holds 1..21, a full 21-byte frame.
        for (int i = 0; i < 21; i++) m[i] = (byte) (i + 1);
        long t = System.currentTimeMillis();
        // The 7-byte payload goes out as a 21-byte frame under 0xfff0.
        bun.startDataSend(data(d7));
        assertEquals(21, sent(0xfff0).length);
        assertEquals(1, bun.blueType());
        // No stop is called; the send ends by itself after at least the 180 ms broadcast duration.
        assertTrue(stoppedAfter(t) >= 180);

        bun.startDataSendDiy(data(m));
        // The DIY send scrambles m, and masking again with the 0x25 keystream gives m back.
        byte[] masked = sent(0xf71).clone();
        assertFalse(Arrays.equals(m, masked));
        AdvertiseBuilder.create().buildMasked(0x25, masked);
        assertArrayEquals(m, masked);
        // NoFan sends the bytes as they are, and it replaces the running advertisement rather than
        // adding one.
        bun.startDataSendDiyNoFan(data(d7));
        assertArrayEquals(d7, sent(0xf71));
        assertEquals(1, on());
        bun.stopDataSend();
        assertEquals(0, on());
        assertEquals(0, bun.blueType());

        t = System.currentTimeMillis();
        // The 400 ms duration on this send overrides the settings' 180, and the stop waits for it.
        bun.startAutoDataSendDiyTimer(new BlueSendData.Builder().setData(m.clone()).setBroadcastDuration(400).build());
        assertEquals(1, on());
        assertTrue(stoppedAfter(t) >= 400);

        // Fast sends keep their cool-down (360 ms); Auto sends only the 50 ms gate.
        bun.startDataFastSendDiyNoFan(data(a));
        // Worked timing: a at 0 ms; b's fast send at about 100 ms falls inside the 360 ms
        // cool-down and is dropped; the auto b goes out; the auto c right after it is inside the
        // 50 ms gate and is dropped; after 300 ms more, about 400 ms from a, the fast c goes out.
        assertArrayEquals(a, sent(0xf71));
        pass(100);
        bun.startDataFastSendDiyNoFan(data(b));
        assertArrayEquals(a, sent(0xf71));
        bun.startAutoDataSendDiyNoFan(data(b));
        bun.startAutoDataSendDiyNoFan(data(c));
        assertArrayEquals(b, sent(0xf71));
        pass(300);
        bun.startDataFastSendDiyNoFan(data(c));
        assertArrayEquals(c, sent(0xf71));

        // Ext sends use the same 21-byte 0xfff0 frame as startDataSend.
        bun.startDataSendExt(data(d7));
        assertEquals(21, sent(0xfff0).length);
        t = System.currentTimeMillis();
        // stopDataSendExt does not cut this send short; it still ends on the 180 ms timer.
        bun.stopDataSendExt();
        assertEquals(1, on());
        assertTrue(stoppedAfter(t) >= 180);
        // This variant has no timed stop: after 400 ms it is still on, and stopDataSendExt ends it
        // at once.
        bun.startDataSendExtDiyNoFan(data(a));
        pass(400);
        assertEquals(1, on());
        assertEquals(1, bun.blueType());
        bun.stopDataSendExt();
        assertEquals(0, on());
        assertEquals(0, bun.blueType());
    }

    private static void hand(ScanCallback cb, String mac, byte[] record) throws Exception {
        // The raw 31-byte record is parsed through reflection into the ScanRecord the platform
        // would build for a received packet; the -88 rssi below is passed through to the parsed
        // output.
        ScanRecord r = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) record);
        cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), r, -88, 0));
    }

    @Test
    public void scanHandsEveryRecordToListenersAndParsedOnesAsData() throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        bun.startDataScan(ProtocolTest.listen(7, 3, 3));
        AppHost.runUntil(() -> !scanner.getScanCallbacks().isEmpty());
        ScanCallback replaced = scanner.getScanCallbacks().iterator().next();
        // The first scan's callback is captured first so the wait below can tell the new
        // instance's scan apart from it.
        Bun.init(settings); // a new instance takes the scanning over
        bun = Bun.get();
        bun.startDataScan(ProtocolTest.listen(7, 3, 3));
        AppHost.runUntil(() -> !scanner.getScanCallbacks().isEmpty() && !scanner.getScanCallbacks().contains(replaced));
        // Only the replacing instance's scan stays active.
        assertEquals(1, scanner.getActiveScans().size());
        ScanCallback cb = scanner.getScanCallbacks().iterator().next();
        List<String> all = new ArrayList<>(), parsed = new ArrayList<>();
        BlueExtListener l = new BlueExtListener() {
            @Override
            public void callbackDataNot(String mac, String hex) {
                all.add(mac + " " + hex);
            }

            @Override
            public void callbackData(String data) {
                parsed.add(data);
            }
        };
        // The listener is added twice, yet each record reaches it once below.
        bun.addDataScanListener(l);
        bun.addDataScanListener(l);
        byte[] good = ProtocolTest.record(7, 3, 0x11), other = ProtocolTest.record(8, 3, 0x11);
        hand(cb, "76:39:DA:97:43:3C", good);
        hand(cb, "11:22:33:44:55:66", other);
        // Results reach the listeners by way of the main looper, so it is run forward before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // Every record reaches callbackDataNot as MAC plus hex, matched or not.
        assertEquals(Arrays.asList("76:39:DA:97:43:3C " + BlueSend.bytesToHexString(good),
                "11:22:33:44:55:66 " + BlueSend.bytesToHexString(other)), all);
        // Only the id-7 record parses; the -88 here is the rssi given in hand.
        assertEquals(Arrays.asList("10.0:-88:4:5:6"), parsed);

        // After the update to id 8, the other record parses and the good one does not, so parsed
        // grows by one.
        bun.updateDataScan(ProtocolTest.listen(8, 3, 3));
        hand(cb, "76:39:DA:97:43:3C", good);
        hand(cb, "11:22:33:44:55:66", other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(4, all.size());
        assertEquals(Arrays.asList("10.0:-88:4:5:6", "10.0:-88:4:5:6"), parsed);

        // Once removed, the listener gets nothing, so all stays at 4.
        bun.removeDataScanListener(l);
        hand(cb, "76:39:DA:97:43:3C", good);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(4, all.size());
        bun.stopDataScan();
        idle();
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void onDestroyStopsSendingScanningAndTheStateReceiver() throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        bun.startDataScan(ProtocolTest.listen(7, 3, 3));
        AppHost.runUntil(() -> !scanner.getScanCallbacks().isEmpty());
        List<Boolean> seen = new ArrayList<>();
        bun.setBluetoothListener(seen::add);
        bun.startDataSendExt(data(new byte[]{1, 2, 3, 4, 5, 6, 7}));
        idle();
        assertEquals(1, on());
        // Destroy ends the running send at once, with no timer wait.
        bun.onDestroy();
        assertEquals(0, on());
        assertEquals(0, bun.blueType());
        idle();
        assertTrue(scanner.getScanCallbacks().isEmpty());
        // The state receiver is gone, so the OFF broadcast reaches no listener.
        state(BluetoothAdapter.STATE_OFF);
        assertTrue(seen.isEmpty());
        AdvertiseData last = adv().getLastAdvertisingData();
        // Sends after destroy are all ignored: nothing advertises, and the last advertising data
        // is still the same object.
        bun.startDataSend(data(new byte[]{1, 2, 3, 4, 5, 6, 7}));
        bun.startDataSendExtDiyNoFan(data(new byte[]{1}));
        bun.startAutoDataSendDiyNoFan(data(new byte[]{2}));
        idle();
        assertEquals(0, on());
        assertEquals(0, bun.blueType());
        assertSame(last, adv().getLastAdvertisingData());
    }
}
