/*
 * Single-method callback for Bluetooth on/off changes, given through setBluetoothListener.
 */
package com.telvotor.bluetooth.face;

/**
 * 蓝牙开关变化监听
 */
public interface BluetoothListener {

    void state(boolean isOn);
}
