/*
 * Carries one scan record to EventBus subscribers, as address and hex text.
 */
package com.ralvanix.shuipin.event;

/**
 * 扫描到的一条广播记录
 */
public class AddDeviceEvent {

    /**
     * 设备地址
     */
    public String mac;
    /**
     * 扫描记录的十六进制文本
     */
    public String s;

    public AddDeviceEvent(String mac, String s) {
        this.mac = mac;
        this.s = s;
    }
}
