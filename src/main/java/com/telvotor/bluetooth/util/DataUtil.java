package com.telvotor.bluetooth.util;

import com.ralvanix.dpwork.util.ShPrefUtil;
import com.ralvanix.shuipin.data.BlueDataBean;

/**
 * 应用数据：保存的 BlueDataBean（UUidMac 为设备 MAC）
 */
public class DataUtil {

    private static BlueDataBean appDataBean;

    /**
     * Loads the stored bean (a new one when none is stored); ShPrefUtil is set up by the application.
     */
    public static void init() {
        appDataBean = ShPrefUtil.getSerializable(BlueDataBean.class);
    }

    public static BlueDataBean getAppDataBean() {
        return appDataBean;
    }
}
