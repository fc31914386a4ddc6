/*
 * Shared holder for a BluetoothLeAdvertiser and its AdvertiseSettings. init stores both, and
 * startAdvertising passes them, along with the caller's data and callback, to
 * BlueListenDataUtil.startAdvertise, so init has to run first.
 */
package com.telvotor.bluetooth;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;

import com.telvotor.bluetooth.util.BlueListenDataUtil;

public class BleAdvertiser {
    private AdvertiseSettings settings;
    private BluetoothLeAdvertiser advertiser;
    private Handler handler;
    private static BleAdvertiser instance;

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls.
     */
    public static BleAdvertiser getInstance() {
        if (instance == null)
            instance = new BleAdvertiser();
        return instance;
    }

    public void startAdvertising(AdvertiseData data, AdvertiseCallback callback) {
        BlueListenDataUtil.startAdvertise(advertiser, settings, data, callback);
    }

    public void init(AdvertiseSettings settings, BluetoothLeAdvertiser advertiser) {
        handler = new Handler(Looper.getMainLooper());
        this.advertiser = advertiser;
        this.settings = settings;
    }
}
