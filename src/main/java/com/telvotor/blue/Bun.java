/*
 * Holds one process-wide BlueExtInterface. init needs settings that carry an Activity; it creates
 * the Bun instance, runs BlueCo.init with the same settings and caches what BlueCo.get returns.
 * Failures are only logged, and get reads the cached field without any check.
 */
package com.telvotor.blue;

import android.util.Log;

import com.telvotor.bluedata.BlueSettings;
import com.telvotor.bluetooth.BlueCo;
import com.telvotor.bluetooth.face.BlueExtInterface;

public class Bun {

    private static Bun bun;
    private BlueExtInterface blueExtInterface;

    public static void init(BlueSettings settings){

        try {

            if (settings.getActivity() != null) {
                synchronized (Bun.class) {
                    bun = new Bun();
                    BlueCo.init(settings);
                    bun.blueExtInterface = BlueCo.get();
                }
            }else {
                Log.e("Bun","蓝牙模块配置参数缺少-Activity");
            }

        }catch (Exception e){
            Log.e("Bun","蓝牙模块初始化出现异常");
        }
    }

    public static BlueExtInterface get(){
        return bun.blueExtInterface;
    }

}
