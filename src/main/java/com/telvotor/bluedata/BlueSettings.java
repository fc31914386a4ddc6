/*
 * Immutable configuration for the Bluetooth module, created through its Builder and read by Bun,
 * BlueCo and BluetoothHelper. Every int field treats 0 as unset, and its getter replaces it with a
 * fixed default, so only the Activity can come back empty.
 */
package com.telvotor.bluedata;

import android.app.Activity;
import android.bluetooth.le.AdvertiseSettings;

import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BlueSettings {

    /**
     * The Activity is the context for receiver registration and system services in
     * BluetoothHelper. It is also the presence check that Bun.init and BlueCo.init require before
     * doing anything.
     */
    private Activity activity;
    private int cycleInterval, broadcastDuration, callBackDuration, fastDuration, communicationDuration, scanMode, advertiseMode;

    private BlueSettings(Builder build) {
        this.activity = build.activity;
        this.cycleInterval = build.cycleInterval;
        this.broadcastDuration = build.broadcastDuration;
        this.callBackDuration = build.callBackDuration;
        this.fastDuration = build.fastDuration;
        this.communicationDuration = build.communicationDuration;
        this.scanMode = build.scanMode;
        this.advertiseMode = build.advertiseMode;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getCycleInterval() {
        // Zero means unset, so a cycle interval of 0 reads as 20. The same rule gives 180, 3000,
        // 3000 and 360 for the duration getters below.
        return cycleInterval == 0 ? 20 : cycleInterval;
    }

    public int getBroadcastDuration() {
        return broadcastDuration == 0 ? 180 : broadcastDuration;
    }

    public int getCallBackDuration() {
        return callBackDuration == 0 ? 3000 : callBackDuration;
    }

    public int getCommunicationDuration() {
        return communicationDuration == 0 ? 3000 : communicationDuration;
    }

    public int getFastDuration() {
        return fastDuration == 0 ? 360 : fastDuration;
    }

    public int getScanMode() {
        // SCAN_MODE_LOW_POWER is 0 in the Nordic scanner library, so it cannot be chosen here: it
        // reads as unset and becomes SCAN_MODE_LOW_LATENCY.
        return scanMode == 0 ? ScanSettings.SCAN_MODE_LOW_LATENCY : scanMode;
    }

    public int getAdvertiseMode() {
        // Likewise, AdvertiseSettings.ADVERTISE_MODE_LOW_POWER is 0 and is replaced by
        // ADVERTISE_MODE_LOW_LATENCY.
        return advertiseMode == 0 ? AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY : advertiseMode;
    }


    /**
     * Each setter stores its value unchecked and returns the builder for chaining. The only checks
     * are the zero defaults in the getters and the Activity test in the init methods.
     */
    public static class Builder {
        private int cycleInterval, broadcastDuration, callBackDuration, fastDuration, communicationDuration, scanMode, advertiseMode;
        private Activity activity;

        public Builder setCycleInterval(int cycleInterval) {
            this.cycleInterval = cycleInterval;
            return this;
        }

        public Builder setBroadcastDuration(int broadcastDuration) {
            this.broadcastDuration = broadcastDuration;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setCallBackDuration(int callBackDuration) {
            this.callBackDuration = callBackDuration;
            return this;
        }

        public Builder setCommunicationDuration(int communicationDuration) {
            this.communicationDuration = communicationDuration;
            return this;
        }

        public Builder setFastDuration(int fastDuration) {
            this.fastDuration = fastDuration;
            return this;
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setAdvertiseMode(int advertiseMode) {
            this.advertiseMode = advertiseMode;
            return this;
        }

        public BlueSettings build() {
            return new BlueSettings(this);
        }
    }
}
