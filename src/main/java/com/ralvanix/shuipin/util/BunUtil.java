/*
 * Repeats a Bun data scan on a static Timer: scan runs one scan at once and then every 10 s, and
 * stop cancels the timer and stops the scan. A second scan call cancels the earlier timer first,
 * so only one schedule exists.
 */
package com.ralvanix.shuipin.util;

import com.ralvanix.dpwork.util.Lag;
import com.telvotor.blue.Bun;
import com.telvotor.bluedata.BlueListenData;

import java.util.Timer;
import java.util.TimerTask;

public class BunUtil {

    private static Timer timer = null;

    public static void scan() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    BlueListenData blueListenData = new BlueListenData.Builder()
                    .setCount(21)
                    .build();

                    Bun.get().startDataScan(blueListenData);   //开启蓝牙扫描
                } catch (Exception e) {
                    Lag.e("捕取到扫描异常");
                }
            }
        }, 0, 10000); // 进去马上扫描 每10s循环一次
    }

    public static void stop() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Lag.i("停止扫描");
            Bun.get().stopDataScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
