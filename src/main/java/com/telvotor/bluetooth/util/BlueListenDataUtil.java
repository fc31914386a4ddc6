/*
 * Thin static wrappers. Two forward start and stop calls to a BLE advertiser, one checks that an
 * advertiser exists, and two read the device type and id bytes from listen data.
 */
package com.telvotor.bluetooth.util;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.telvotor.bluedata.BlueListenData;

/**
 * 广播器操作与扫描参数读取
 */
public class BlueListenDataUtil {

    /**
     * Android identifies an advertisement by its callback, so stopAdvertise must be given this
     * same callback object.
     */
    public static void startAdvertise(BluetoothLeAdvertiser advertiser, AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        advertiser.startAdvertising(settings, data, callback);
    }

    public static void stopAdvertise(BluetoothLeAdvertiser advertiser, AdvertiseCallback callback) {
        advertiser.stopAdvertising(callback);
    }

    /**
     * The adapter gives no advertiser when Bluetooth is off or LE advertising is unsupported.
     */
    public static boolean isAdvertiserAvailable(BluetoothLeAdvertiser advertiser) {
        return advertiser != null;
    }

    public static byte getDeviceType(BlueListenData data) {
        return data.getDeviceType();
    }

    public static byte getId(BlueListenData data) {
        return data.getId();
    }
}
