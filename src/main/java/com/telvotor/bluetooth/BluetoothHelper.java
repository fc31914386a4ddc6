/*
 * Wraps the system BluetoothAdapter obtained through the settings' Activity and builds scan and
 * advertise settings from the configured modes. Creating a helper registers the given receiver for
 * adapter state changes, so callers later pass the same receiver to unregister.
 */
package com.telvotor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.telvotor.bluedata.BlueSettings;

import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothHelper {
    private BluetoothAdapter adapter;
    private BlueSettings settings;

    private BluetoothHelper(BlueSettings settings, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        settings.getActivity().registerReceiver(receiver, filter);
        // BluetoothManager.getAdapter returns null on devices without Bluetooth, which is the case
        // getLeAdvertiser logs.
        adapter = ((BluetoothManager) settings.getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.settings = settings;
    }

    public static BluetoothHelper create(BlueSettings settings, BroadcastReceiver receiver) {
        return new BluetoothHelper(settings, receiver);
    }

    public BluetoothLeAdvertiser getLeAdvertiser() {
        // A non-null adapter can still yield a null advertiser, for instance while Bluetooth is
        // off.
        if (adapter != null)
            return adapter.getBluetoothLeAdvertiser();
        else {
            Log.e("Bun","蓝牙失败");
            return null;
        }
    }

    public void unregister(BroadcastReceiver receiver) {
        settings.getActivity().unregisterReceiver(receiver);
    }

    public ScanSettings createScanSettings() {
        // Scans for legacy advertisements only, with a 50 ms report delay so results arrive in
        // batches. Hardware batching is off, so the batching happens in software.
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setLegacy(true)
                .setScanMode(settings.getScanMode())
                .setReportDelay(50L)
                .setUseHardwareBatchingIfSupported(false);
        return builder.build();
    }

    public AdvertiseSettings createAdvertiseSettings() {
        // Non-connectable, with a timeout of 0 for no time limit and high transmit power; only the
        // mode comes from settings.
        AdvertiseSettings.Builder advBuilder = new AdvertiseSettings.Builder()
                .setAdvertiseMode(settings.getAdvertiseMode())
                .setConnectable(false)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return advBuilder.build();
    }
}
