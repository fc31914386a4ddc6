package com.telvotor.bluetooth.bean;

/**
 * 蓝牙协议常量
 */
public class BlueConstants {

    /**
     * 协议密钥（7 字节），AdvertiseBuilder.fillHeader 读取。
     * The real key belongs to the device and is not given here: these are plain placeholder values.
     */
    public static final byte[] key = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};

    /**
     * 设备 MAC（6 字节），AdvertiseBuilder.loadMac 就地填入，DataParser 读取。
     * The device's own MAC is not given here: all zero until loadMac fills it from UUidMac.
     */
    public static final byte[] defaultMac = new byte[6];
}
