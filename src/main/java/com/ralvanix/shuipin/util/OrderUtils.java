/*
 * Broadcasts a byte payload as manufacturer-specific BLE advertisement data: non-connectable,
 * low-latency mode, high transmit power. The single instance holds a random hex string made when
 * the class loads, and its first four hex digits give the manufacturer id. That id therefore stays
 * fixed for the process but can differ between runs. sendOrder starts a 100 ms advertisement with
 * a new callback on each call. sendOrder2 keeps its callback so it can stop the previous
 * advertisement.
 */
package com.ralvanix.shuipin.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.ralvanix.dpwork.util.Lag;

import java.util.UUID;

public class OrderUtils {


    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static OrderUtils orderUtils = new OrderUtils();

    /**
     * A UUID string without dashes is 32 hex characters. Its first four parse into the id 0–65535,
     * e.g. "3fa8" → 16296.
     */
    public final String uuid = UUID.randomUUID().toString().replaceAll("-", "");

    public static OrderUtils getInstance() {

        return orderUtils;
    }

    /**
     * The timeout is in milliseconds, so each advertisement ends by itself after 100 ms.
     */
    private AdvertiseSettings getAdvertiseSettings() {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)   // 广播 高速模式
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)     //  发送功率 高
                .setTimeout(100)     // 广播 超时  0 不超时  一直广播
                .setConnectable(false);    //  不可连接
        return builder.build();
    }

    /**
     * A timeout of 0 advertises until stopAdvertising is called with the same callback.
     */
    private AdvertiseSettings getAdvertiseSettings2() {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)   // 广播 高速模式
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)     //  发送功率 高
                .setTimeout(0)     // 广播 超时  0 不超时  一直广播
                .setConnectable(false);    //  不可连接
        return builder.build();
    }

    public void sendOrder(byte[] bytes) {

        // 下发数据
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        // Precondition: Bluetooth must be on and able to advertise, or the advertiser is null and
        // the call throws; BlueSend.send catches that.
        AdvertiseSettings settings = getAdvertiseSettings();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(Integer.parseInt(uuid.substring(0, 4), 16), bytes)  // bytes 为要发送的内容
                .build();

        // The callback isn't stored, so this advertisement ends only through its timeout.
        AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
            }
        };
        // The start result arrives later through the callback, where failures such as too many
        // advertisers are only passed to super. A 12-byte BlueSend packet makes a 16-byte
        // manufacturer field (length, type, 2-byte id, data), inside the 31-byte legacy limit.
        advertiser.startAdvertising(settings, advertiseData, advertiseCallback);

    }

    /**
     * The callback of sendOrder2's advertisement, which has no timeout: the next sendOrder2 stops
     * it first.
     */
    private AdvertiseCallback advertiseCallback2;

    /**
     * Same as sendOrder, but with no timeout, and it logs whether the start succeeded. The one it
     * started before is stopped first, so at most one holds an advertiser slot.
     */
    public void sendOrder2(byte[] bytes) {

        // 下发数据
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        AdvertiseSettings settings = getAdvertiseSettings2();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(Integer.parseInt(uuid.substring(0, 4), 16), bytes)  // bytes 为要发送的内容
                .build();

        AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                Lag.i("点击: 广播成功");
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                Lag.i("点击: 广播失败");


            }
        };
        if (advertiseCallback2 != null) {
            advertiser.stopAdvertising(advertiseCallback2);
        }
        // The callback is stored before starting, so the next call can stop this advertisement
        // even if it never reported success.
        advertiseCallback2 = advertiseCallback;
        advertiser.startAdvertising(settings, advertiseData, advertiseCallback);

    }

}
