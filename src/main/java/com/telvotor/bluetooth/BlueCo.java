/*
 * Initializes BlueDataManager from the settings and exposes its instance as the BlueExtInterface.
 * init only logs when the Activity is missing, and it catches and logs exceptions rather than
 * rethrowing them.
 */
package com.telvotor.bluetooth;

import android.util.Log;

import com.telvotor.bluedata.BlueSettings;
import com.telvotor.bluetooth.face.BlueExtInterface;

public final class BlueCo {

    private static BlueCo blueCo;
    private BlueExtInterface blueExtInterface;
    public static final String TAG = "Bun";

    public static BlueExtInterface get() {
        // Throws NullPointerException until init has assigned blueCo.
        return blueCo.blueExtInterface;
    }

    public static void init(BlueSettings settings) {
        try {
            if (settings.getActivity() != null) {
                synchronized (BlueCo.class) {
                    BlueDataManager.init(settings);
                    blueCo = new BlueCo();
                    blueCo.blueExtInterface = BlueDataManager.getInstance();
                }
            }else {
                Log.e("Bun","蓝牙模块配置参数缺少-Activity");
            }
        }catch (Exception e){
            Log.e(TAG,"蓝牙模块初始化出现异常");

        }
    }
}
