/*
 * Tests MainScreen from a full launch. Before each test the app is started through AppHost until
 * MainScreen reaches the callback; afterwards the scan is stopped and the activity torn down.
 * Tests drive the main looper with idle() and touch buttons through dispatchTouchEvent. They read
 * each advertised frame back through lastBit(), and feed scan records to the platform scanner's
 * callbacks through scan() and device(). Between them they cover the button frames, the exit
 * dialog, stopping the advertising on pause and on trimmed memory, and the battery read-out with
 * its persistence.
 */
package com.ralvanix.shuipin.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralvanix.dpwork.dialog.DialogScreen;
import com.ralvanix.dpwork.dialog.DpDialogScreen;
import com.ralvanix.shuipin.blue.BlueSend;
import com.ralvanix.shuipin.core.CoreApp;
import com.ralvanix.shuipin.core.MainActivity;
import com.ralvanix.shuipin.host.AppHost;
import com.ralvanix.shuipin.util.BunUtil;
import com.telvotor.blue.Bun;
import com.telvotor.bluedata.BlueSendData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J2 buttons, J3 battery read-out, J4 exit, J5 stop: each from the app's start to MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The address that device() scans from.
     */
    private static final String DEVICE = "76:39:DA:97:43:3C";
    private ActivityController<MainActivity> controller;
    private MainScreen main;

    @Before
    public void start() throws Exception {
        BunUtil.stop(); // a scan timer left by an earlier test's app
        // Keeps the latest MainScreen passed to the callback; other screens leave main unchanged.
        controller = AppHost.launch(f -> main = f instanceof MainScreen ? (MainScreen) f : main);
        AppHost.runUntil(() -> main != null);
    }

    @After
    public void end() {
        BunUtil.stop();
        controller.pause().stop().destroy();
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action) {
        // A touch at (1, 1), inside the view, with zero times.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    /** Checks the frame's fixed bytes and checksum and gives the button bit it carries. */
    private static int lastBit() {
        byte[] f = advertiser().getLastAdvertisingData().getManufacturerSpecificData().valueAt(0);
        assertArrayEquals(new byte[] {(byte) 0xD1, (byte) 0xDC, (byte) 0xA8, (byte) 0x93, 0x56, (byte) 0xDA, 0x67,
                (byte) 0xC2, (byte) 0xB4}, Arrays.copyOf(f, 9));
        assertEquals(12, f.length);
        // Byte 11 is the sum of bytes 9 and 10 cut to a byte; jieMi then decodes byte 9 with byte
        // 10 as its key.
        assertEquals((byte) (f[9] + f[10]), f[11]);
        return BlueSend.jieMi(f[9] & 0xFF, f[10] & 0xFF);
    }

    @Test
    public void holdingAButtonAdvertisesItsBitAndReleaseSendsFourStopFrames() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        ImageView[] buttons = {main.outTouch, main.jiaTouch, main.jianTouch, main.vTouch, main.hTouch};
        // Bits in the same order as buttons: out 16, plus 8, minus 4, v 2, h 1.
        int[] bits = {16, 8, 4, 2, 1};
        for (int i = 0; i < 5; i++) {
            int n = advertiser().getAdvertisementRequestCount();
            touch(buttons[i], MotionEvent.ACTION_DOWN);
            // Each press makes exactly one sound player, so players.get(i) belongs to button i.
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
            idle(0);
            // The press posts its first frame, which goes out at idle(0) as one advertise request.
            assertEquals(n + 1, advertiser().getAdvertisementRequestCount());
            assertEquals(bits[i], lastBit());
            idle(30);
            // 30 ms later the held button repeats, making a second request with the same bit.
            assertEquals(n + 2, advertiser().getAdvertisementRequestCount());
            assertEquals(bits[i], lastBit());
            touch(buttons[i], MotionEvent.ACTION_UP);
            // One due task at a time (a log window's reader may have posted lines first) until the zero frame.
            while (advertiser().getAdvertisementRequestCount() == n + 2 && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(n + 3, advertiser().getAdvertisementRequestCount());
            assertEquals(0, lastBit());
            idle(300);
            // Over the next 300 ms three more zero frames go out, so one release sends four stop
            // frames in all.
            assertEquals(n + 6, advertiser().getAdvertisementRequestCount());
            assertEquals(0, lastBit());
        }

        // Released when the next repeat is already due: the repeat yields and the stop frames still go.
        int n = advertiser().getAdvertisementRequestCount();
        touch(main.vTouch, MotionEvent.ACTION_DOWN);
        idle(0);
        // Moving the clock 40 ms makes the next repeat due before the release arrives.
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        touch(main.vTouch, MotionEvent.ACTION_UP);
        idle(300);
        // One press frame plus four stop frames: the repeat that was due is never sent.
        assertEquals(n + 5, advertiser().getAdvertisementRequestCount());
        assertEquals(0, lastBit());
    }

    private DpDialogScreen back() throws InterruptedException {
        Thread.sleep(310); // dialogs refuse to open or close within 300 ms of the last one
        controller.get().onBackPressed();
        // 400 ms lets the dialog fragment appear, and it is then found by DialogScreen's
        // class-name tag.
        idle(400);
        return (DpDialogScreen) controller.get().getSupportFragmentManager().findFragmentByTag(DialogScreen.class.getName());
    }

    private void tap(DpDialogScreen dialog, String label) throws InterruptedException {
        Thread.sleep(310);
        // Confirm is child 0 and cancel is child 1; checking the label catches a swapped order.
        View button = dialog.bottomLin.getChildAt(label.equals("确定") ? 0 : 1);
        assertEquals(label, ((android.widget.TextView) button).getText().toString());
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // 1000 ms lets the dialog close and any finish take effect.
        idle(1000);
    }

    @Test
    public void backAsksFirstAndOnlyConfirmFinishes() throws Exception {
        DpDialogScreen dialog = back();
        assertEquals("确定退出应用程序?", dialog.msgText.getText().toString());
        tap(dialog, "取消");
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(DialogScreen.class.getName()));
        // Cancel closes the dialog and leaves the activity running.
        assertFalse(controller.get().isFinishing());

        tap(back(), "确定");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pauseAndTrimMemoryStopTheAdvertising() {
        // Round 0 stops the advertising by pausing the activity, round 1 by UI_HIDDEN trim memory.
        // resume() restores the activity before the next round.
        for (int i = 0; i < 2; i++) {
            int n = advertiser().getAdvertisementRequestCount();
            Bun.get().startDataSendExtDiyNoFan(new BlueSendData.Builder().setPost((byte) 37).setData(new byte[12]).build());
            idle(0);
            assertEquals(1, Bun.get().blueType());
            assertEquals(n + 1, advertiser().getAdvertisementRequestCount());
            if (i == 0) {
                controller.pause();
            } else {
                RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            }
            idle(0);
            assertEquals(0, Bun.get().blueType());
            // The request count falls back to n and blueType to 0, so the advertising has stopped.
            assertEquals(n, advertiser().getAdvertisementRequestCount());
            controller.resume();
        }
    }

    /** Hands a record to the platform scanner's callbacks as a phone's stack does, then lets Nordic's batch go. */
    private static void scan(String mac, int... bytes) {
        byte[] raw = new byte[bytes.length];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) bytes[i];
        }
        // parseFromBytes is hidden platform API, so it is reached by reflection to build the
        // ScanRecord.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, raw));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Delivered with RSSI −60 to every scan callback that is registered.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), record, -60, 0);
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().forEach(c -> c.onScanResult(1, result));
        // 100 ms lets the scanner library deliver its batch.
        idle(100);
    }

    /** A manufacturer-data record: 4 ID bytes, then ninth, tenth and checksum. */
    private static void device(int id, int ninth, int tenth, int check) {
        // Length 0x0A counts the 10 bytes after it: type 0xFF for manufacturer data, company ID
        // 0x1234 stored low byte first, 4 ID bytes, then ninth, tenth and check. The check is the
        // byte sum of ninth and tenth, e.g. 0xCA + 0x64 = 0x12E gives 0x2E.
        scan(DEVICE, 0x0A, 0xFF, 0x34, 0x12, id, 0x22, 0x33, 0x44, ninth, tenth, check);
    }

    @Test
    public void deviceRecordShowsAndSavesPowerThatARestartReadsBack() {
        // Only the address differs from the DEVICE records, yet the MAC is shown and no power is
        // taken or saved.
        scan("11:22:33:44:55:66", 0x0A, 0xFF, 0x34, 0x12, 0x11, 0x22, 0x33, 0x44, 0xCA, 0x64, 0x2E);
        assertTrue(main.nowMac.getText().toString().contains("11:22:33:44:55:66"));
        assertEquals(View.GONE, main.dianView.getVisibility());
        assertFalse(CoreApp.blueDataBean.isFirst);

        device(0x11, 0xCA, 0x64, 0x2E);
        assertEquals("85%", main.dianTv.getText().toString());
        assertEquals(View.VISIBLE, main.dianView.getVisibility());
        device(0x11, 0xF9, 0x64, 0x5E); // 40% with a bad checksum
        // 0xF9 + 0x64 = 0x15D, so the valid check is 0x5D and 0x5E is rejected.
        assertEquals("85%", main.dianTv.getText().toString());

        // A fresh CoreApp on the app's base context stands in for a restart; clearing blueDataBean
        // first shows that onCreate rebuilds it from what was saved.
        CoreApp restarted = new CoreApp();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        CoreApp.blueDataBean = null;
        restarted.onCreate();
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, 0x44}, CoreApp.blueDataBean.ids);
        assertEquals(85, CoreApp.blueDataBean.power);
        // The restarted app reads back the learned ids, the 85% power, and isFirst as true.
        assertTrue(CoreApp.blueDataBean.isFirst);
    }

    @Test
    public void onlyTheLearnedIdsWithAGoodChecksumChangeThePower() {
        device(0x11, 0xCA, 0x64, 0x2F); // first record, bad checksum: nothing saved
        assertEquals(View.GONE, main.dianView.getVisibility());
        assertFalse(CoreApp.blueDataBean.isFirst);

        device(0x11, 0xCA, 0x64, 0x2E); // first good record: ids learned
        // Only the first ID byte differs, and that is enough for the record to be ignored.
        device(0x55, 0xF9, 0x64, 0x5D); // foreign ids
        assertEquals("85%", main.dianTv.getText().toString());
        device(0x11, 0xF9, 0x64, 0x5D); // known ids: 40%
        assertEquals("40%", main.dianTv.getText().toString());
        device(0x55, 0xCA, 0x64, 0x2E); // foreign ids stay ignored after an update
        device(0x11, 0xCA, 0x64, 0x2F); // known ids, bad checksum
        assertEquals("40%", main.dianTv.getText().toString());
        assertEquals(40, CoreApp.blueDataBean.power);
        assertEquals(0x11, CoreApp.blueDataBean.ids[0]);
        // isFirst turned true at the first good record, and the learned ids stay those of 0x11.
        assertTrue(CoreApp.blueDataBean.isFirst);
    }
}
