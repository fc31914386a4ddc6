package com.telvotor.bluetooth.face;

/**
 * 数据扫描监听
 */
public interface BlueExtListener {

    /**
     * 每条扫描记录：设备地址与原始记录的十六进制
     */
    void callbackDataNot(String mac, String hex);

    /**
     * DataParser 接受的记录："距离:rssi:数据"
     */
    void callbackData(String data);
}
