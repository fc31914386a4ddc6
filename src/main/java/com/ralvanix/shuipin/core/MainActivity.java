/*
 * Start activity that, after the permissions and the Bluetooth request succeed, sets up the
 * Bluetooth module. It hands the module itself as the activity, subscribes to raw scan records,
 * and relays each record onto the default EventBus before scanning begins.
 */
package com.ralvanix.shuipin.core;

import android.Manifest;

import com.ralvanix.dpwork.DpWorkCore;
import com.ralvanix.dpwork.annotation.DpBluetooth;
import com.ralvanix.dpwork.annotation.DpPermission;
import com.ralvanix.shuipin.event.AddDeviceEvent;
import com.ralvanix.shuipin.util.BunUtil;
import com.telvotor.blue.Bun;
import com.telvotor.bluedata.BlueSettings;
import com.telvotor.bluetooth.face.BlueExtListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动界面：权限通过且蓝牙打开后启动蓝牙模块，每条扫描记录以 AddDeviceEvent 发给界面
 */
@DpPermission({Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
@DpBluetooth
public class MainActivity extends DpWorkCore {

    @Override
    protected void initBluetooth(boolean success) {
        // On failure the module stays uninitialised and no scan starts.
        if (!success) {
            return;
        }
        // Bun.init must run before Bun.get(), and the listener is added before BunUtil.scan()
        // starts scanning.
        Bun.init(new BlueSettings.Builder().setActivity(this).build());
        Bun.get().addDataScanListener(new BlueExtListener() {
            @Override
            public void callbackDataNot(String mac, String hex) {
                EventBus.getDefault().post(new AddDeviceEvent(mac, hex));
            }

            // Parsed records are ignored here; only raw records reach subscribers.
            @Override
            public void callbackData(String data) {
            }
        });
        BunUtil.scan();
    }
}
