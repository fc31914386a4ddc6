/*
 * Exposes the Bluetooth module's operations: starting advertising data sends in several variants
 * (plain, Ext, Diy, NoFan, Auto, Timer, Fast), starting or updating a scan with listen data, and
 * stopping sends or scans. It also takes scan-record and on/off listeners and a teardown call.
 * MainActivity uses it to add a scan listener once the module is set up.
 */
package com.telvotor.bluetooth.face;

import com.telvotor.bluedata.BlueListenData;
import com.telvotor.bluedata.BlueSendData;

/**
 * 蓝牙模块对外接口，由 BlueDataManager 实现，通过 Bun.get() 取得
 */
public interface BlueExtInterface {

    void startDataSend(BlueSendData data);

    void startDataSendDiy(BlueSendData data);

    void startDataSendDiyNoFan(BlueSendData data);

    void startDataSendExt(BlueSendData data);

    void startDataSendExtDiy(BlueSendData data);

    void startDataSendExtDiyNoFan(BlueSendData data);

    void startAutoDataSend(BlueSendData data);

    void startAutoDataSendDiy(BlueSendData data);

    void startAutoDataSendDiyNoFan(BlueSendData data);

    void startAutoDataSendDiyTimer(BlueSendData data);

    void startDataFastSend(BlueSendData data);

    void startDataFastSendDiy(BlueSendData data);

    void startDataFastSendDiyNoFan(BlueSendData data);

    void startDataScan(BlueListenData listenData);

    void updateDataScan(BlueListenData listenData);

    void stopDataSend();

    void stopDataSendExt();

    void stopDataScan();

    int blueType();

    void addDataScanListener(BlueExtListener listener);

    void removeDataScanListener(BlueExtListener listener);

    void setBluetoothListener(BluetoothListener bluetoothListener);

    void onDestroy();
}
