package com.ralvanix.shuipin.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.os.Looper;

import com.ralvanix.shuipin.util.OrderUtils;
import com.telvotor.blue.Bun;
import com.telvotor.bluedata.BlueSendData;
import com.telvotor.bluedata.BlueSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

/** J6: queued frames go out through Bun one window each; remov clears; sendNa advertises at once. */
@RunWith(RobolectricTestRunner.class)
public class BlueSendQueueTest {

    private final List<Integer> seen = new ArrayList<>();
    private AdvertiseData last;

    /**
     * Runs the main looper one task at a time (Bun's starts and stops are posted to it) until done
     * or ms pass, noting the button bits of each frame that Bun starts advertising.
     */
    private void watch(ShadowBluetoothLeAdvertiser adv, long ms, BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            if (main.isIdle()) {
                Thread.sleep(2);
                continue;
            }
            main.runOneTask();
            AdvertiseData d = adv.getLastAdvertisingData();
            if (d != last) {
                byte[] f = d.getManufacturerSpecificData().get(0xf71);
                seen.add(BlueSend.jieMi(f[9] & 0xff, f[10] & 0xff));
                last = d;
            }
        }
    }

    @Test
    public void queuedFramesAdvertiseOneWindowEachAndRemovClears() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Bun.init(new BlueSettings.Builder().setActivity(Robolectric.buildActivity(Activity.class).setup().get()).build());
        ShadowBluetoothLeAdvertiser adv = shadowOf(adapter.getBluetoothLeAdvertiser());
        Bun.get().startDataSendExtDiyNoFan(new BlueSendData.Builder().setData(new byte[12]).build()); // warms the path up
        BlueSend.remov();
        last = adv.getLastAdvertisingData();
        BlueSend.sendIn(0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        BlueSend.sendIn(1, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0);
        BlueSend.sendIn(1, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0); // dropped: the last of two has isDown 1
        BlueSend.sendIn(0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
        BlueSend.sendIn(1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
        BlueSend.sendIn(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        BlueSend.sendIn(1, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0); // dropped: five queued
        long t = System.currentTimeMillis();
        BlueSend.autoSend();
        watch(adv, 20000, () -> seen.size() == 5 && adv.getAdvertisementRequestCount() == 0);
        assertTrue(System.currentTimeMillis() - t >= 3 * 240 + 2 * 160);
        watch(adv, 100, () -> false);
        assertEquals(Arrays.asList(16, 8, 2, 1, 0), seen);
        assertEquals(0, adv.getAdvertisementRequestCount());

        BlueSend.sendIn(1, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0);
        watch(adv, 20000, () -> seen.size() == 6);
        // Frame 4 is on air: its window's stop, if already due, waits in the main looper.
        assertEquals(1, adv.getAdvertisementRequestCount());
        synchronized (BlueSend.class) { // the sender waits at sendOut: frame 3 can only be cleared
            BlueSend.sendIn(0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1);
            BlueSend.remov();
        }
        assertEquals(0, adv.getAdvertisementRequestCount());
        watch(adv, 500, () -> false);
        assertEquals(Arrays.asList(16, 8, 2, 1, 0, 4), seen);
        assertEquals(0, adv.getAdvertisementRequestCount());

        BlueSend.sendNa((byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
        byte[] f = adv.getLastAdvertisingData().getManufacturerSpecificData()
                .get(Integer.parseInt(OrderUtils.getInstance().uuid.substring(0, 4), 16));
        assertEquals(2, BlueSend.jieMi(f[9] & 0xff, f[10] & 0xff));
        assertEquals(1, adv.getAdvertisementRequestCount());
        BlueSend.sendNa((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1); // replaces the endless one
        assertEquals(1, adv.getAdvertisementRequestCount());
    }
}
