/*
 * Runs one process-wide manager for Bluetooth LE advertising and scanning; init must be called
 * before getInstance returns anything. Each send builds an AdvertiseData payload in one of three
 * forms: encrypted keyed by element 2 of the data, masked with the post value, or raw. It then
 * restarts advertising on the UI thread, stopping either after a set duration or only when told
 * to. Fast and auto sends first pass a per-kind cooldown and a shared 50 ms throttle. A static
 * timer restarts scanning every 15 seconds, and batch results go to listeners raw and parsed.
 * After onDestroy the stopped flag makes most queued UI actions only log.
 */
package com.telvotor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvotor.bluedata.BlueListenData;
import com.telvotor.bluedata.BlueSendData;
import com.telvotor.bluedata.BlueSettings;
import com.telvotor.bluetooth.protocol.AdvertiseBuilder;
import com.telvotor.bluetooth.protocol.DataParser;
import com.telvotor.bluetooth.face.BlueExtInterface;
import com.telvotor.bluetooth.face.BlueExtListener;
import com.telvotor.bluetooth.face.BluetoothListener;
import com.telvotor.bluetooth.util.BlueListenDataUtil;
import com.telvotor.bluetooth.util.DataUtil;
import com.telvotor.bluetooth.util.DecimalFormatUtil;
import com.ralvanix.shuipin.blue.BlueSend;
import com.telvotor.bluetooth.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 蓝牙管理类
 */
final public class BlueDataManager implements BlueExtInterface
{
    /**
     * Replaced by every successful init; getInstance hands it out only while its settings,
     * activity and advertiser are all usable.
     */
    private static BlueDataManager instance;                            // 单例实例
    private BlueSettings settings;                                      // 配置信息
    private BluetoothHelper bleHelper;                                  // 蓝牙工具类
    /**
     * Comes from BleAdvertiser's own getInstance, so all manager instances share it; initBluetooth
     * re-initializes it with the newest settings and advertiser.
     */
    private BleAdvertiser advertiseStarter = BleAdvertiser.getInstance(); // 蓝牙广播管理类
    private AdvertiseSettings advertiseSettings;                        // 蓝牙广播设置
    private AdvertiseData advertiseData;                                // 广播数据
    private BluetoothLeAdvertiser advertiser;                           // 广播器
    private AdvertiseBuilder advertiseDataBuilder;                      // 广播数据构建器
    /**
     * Timestamp behind the 50 ms throttle, shared by sendTimed and sendThrottled, so a call
     * through either one can drop a call through the other; 0 means nothing has passed the
     * throttle yet.
     */
    private long lastSendTime;                                          // 最后发送长时间
    /**
     * Time advertising was last started. stopDataSendExt reads it to choose an immediate stop or a
     * delayed one; 0 means no start has been recorded.
     */
    private volatile long lastSendTimeMillis = 0; // 最后发送长时间
    private ScanSettings scanSettings;                                  // 扫描设置
    /**
     * Read by scanCallback on every batch result to parse the scan record, so updateDataScan
     * changes parsing without restarting the scan.
     */
    private BlueListenData listenData;                                  // 扫描参数
    /**
     * Static, one for the process: init() stops the replaced instance's scanning and its timer, so
     * the new instance's startDataScan schedules its own.
     */
    private static Timer scanTimer;                                             // 定期重启扫描的定时器
    private BluetoothListener bluetoothListener;                        // 蓝牙变化监听
    /**
     * Plain list walked by index in scanCallback; it holds each listener reference at most once.
     */
    private List<BlueExtListener> dataListeners = new ArrayList<>();    // 数据扫描监听
    /**
     * Fires the automatic stop after a timed send; each timed send cancels and replaces it, so
     * only the newest send's stop stays pending.
     */
    private Timer sendTimer;                                            // 发存消息定时器
    /**
     * Holds the delayed stop armed by stopDataSendExt; any new timed or continuous send cancels
     * it, so a pending stop never cuts short a newer broadcast.
     */
    private Timer stopTimer;                                            // 停止定时器
    /**
     * 1 after a send has been started, 0 after any stop; blueType returns it as is.
     */
    private int sendState = 0;                                  // 广播状态
    /**
     * Static, so all three fast-send methods share one cooldown, and the cooldown carries over to
     * an instance created by a later init.
     */
    private static volatile long lastFastSendTime;                      // 最后一次快速发送的时间
    /**
     * Set only by stopSending and never cleared on this instance; every UI-thread runnable except
     * the scan stop checks it first.
     */
    private volatile boolean stopped = false; // 标志位：应用是否已停止

    /**
     * 单例模式
     */
    static public BlueDataManager getInstance()
    {
        // Returns null in three cases: init has not succeeded, the settings or activity are
        // missing, or the advertiser is unusable. Callers must check for null.
        if (instance == null)
        {
            Log.e("Bun", "蓝牙模块还未初始化");
            return null;
        }
        else if (instance.settings == null || instance.settings.getActivity() == null)
        {
            Log.e("Bun", "蓝牙模块配置出错");
            return null;
        }
        else
        {
            // The advertiser is checked on every call, so a usable instance can still yield null
            // while the phone's Bluetooth is unavailable.
            if (BlueListenDataUtil.isAdvertiserAvailable(instance.advertiser))
            {
                return instance;
            }
            else
            {
                Log.e("Bun", "手机蓝牙出错");
                return null;
            }
        }
    }

    /**
     * 蓝牙变化监听
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only ACTION_STATE_CHANGED is handled; other actions fall through the switch.
            switch (intent.getAction())
            {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Defaults to 0 when the extra is absent, which matches neither case below, so
                    // nothing is reported.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Transitional states such as turning on or off are ignored; the listener
                    // hears only the final on and off states.
                    switch (blueState)
                    {
                        case BluetoothAdapter.STATE_ON:
                            if (bluetoothListener != null)
                            {
                                bluetoothListener.state(true);
                            }
                            Log.v("Bun", "蓝牙已打开");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            if (bluetoothListener != null)
                            {
                                bluetoothListener.state(false);
                            }
                            Log.v("Bun", "蓝牙已关闭");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 广播状态回调
     */
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback()
    {
        @Override
        public void onStartFailure(int errorCode)
        {
            // Failures are only logged; the send methods have already set sendState to 1 and do
            // not reset it here.
            super.onStartFailure(errorCode);
            Log.e("Bun", "蓝牙信号数据传输失败,错误代码：" + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect)
        {
            super.onStartSuccess(settingsInEffect);
            Log.v("Bun", "蓝牙信号启动成功，已开启数据传输...");
        }
    };

    /**
     * 初始化蓝牙信号管理类，这里通常是首个调用的
     *
     * @param s 配置信息
     */
    static public void init(BlueSettings s)
    {
        try
        {
            // Locking on the class keeps two concurrent init calls from each replacing and tearing
            // down the instance.
            synchronized (BlueDataManager.class)
            {
                // Without an activity the call only logs, and any earlier instance stays in place
                // unchanged.
                if (s.getActivity() != null)
                {
                    if (instance != null && instance.settings != null) {
                        // The old instance's scan is stopped while its settings still exist,
                        // because stopScanInternal posts through its activity.
                        instance.stopDataScan();
                    }
                    instance = new BlueDataManager();           // 初始化本类
                    PrefsUtil.initPrefs(s.getActivity());                           // 工具类初始化
                    DataUtil.init();
                    // Settings must be stored before initBluetooth, which passes them to
                    // BluetoothHelper.create.
                    instance.settings = s;                      // 记录初始化配置

                    instance.initBluetooth();                   // 进行蓝牙配置
                    Log.e("Bun", "蓝牙模块初始化成功");
                }
                else
                {
                    Log.e("Bun", "蓝牙模块初始化失败，你还没有设置Activity");
                }
            }
        }
        catch (Exception e)
        {
            // Any exception during setup is logged and swallowed; instance may by then already
            // point to a new, half-configured manager.
            Log.e("Bun", e.getMessage());
            Log.e("Bun", "蓝牙模块初始化出现异常");
        }
    }

    /**
     * 发送数据
     */
    @Override
    public void startDataSend(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        // Readiness is checked on the calling thread, but the payload is built and advertising
        // started later on the UI thread. The logged text reflects readiness only, not whether
        // advertising really started.
        if (isBluetoothReady() )
        {
            tipStr = "蓝牙信号正在数据传输";


            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // Requires getData() to hold at least three elements; element 2 is passed
                        // to the encrypted builder together with the whole array.
                        advertiseData = advertiseDataBuilder.buildEncrypted(data.getData()[2], data.getData());

                        if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                        {
                            // Stop before start: the same advertiseCallback is reused, and Android
                            // rejects starting again with a callback that is already advertising.
                            // The broadcast stops again after settings.getBroadcastDuration().
                            startTimedSendDuration();

                            // sendState becomes 1 right after the restart. Since this runs on the
                            // UI thread, the runnable posted inside startTimedSendDuration has
                            // already run.
                            sendState = 1;
                        }
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 发送数据（自定义）
     */
    @Override
    public void startDataSendDiy(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            tipStr = "蓝牙信号正在数据传输";


            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // Same flow as startDataSend, but the payload is masked with
                        // data.getPost() instead of being keyed by element 2.
                        advertiseData = advertiseDataBuilder.buildMasked(data.getPost(), data.getData());

                        if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                        {
                            startTimedSendDuration();

                            sendState = 1;
                        }
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 发送数据 （不对数据进行加密处理）
     */
    @Override
    public void startDataSendDiyNoFan(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            tipStr = "蓝牙信号正在数据传输";


            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // Same flow again, with the data placed in the payload unchanged.
                        advertiseData = advertiseDataBuilder.buildRaw(data.getData());
                        if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                        {
                            startTimedSendDuration();

                            sendState = 1;
                        }
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 持续发送数据
     */
    @Override
    public void startDataSendExt(BlueSendData data)
    {
        // Continuous sends skip the isBluetoothReady check. They clear both timers first so an
        // earlier timed or delayed stop cannot end the new broadcast.
        if(stopTimer != null)
        {
            stopTimer.cancel();
            stopTimer = null;
        }
        if(sendTimer != null)
        {
            sendTimer.cancel();
            sendTimer = null;
        }

        settings.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!stopped)
                {
                    advertiseData = advertiseDataBuilder.buildEncrypted(data.getData()[2], data.getData());
                    if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                    {
                        // stopDataSend posts a runnable, but here it already runs on the UI
                        // thread, so timers are cleared and advertising stopped before the new
                        // start. Its sendState of 0 is then overwritten with 1 below.
                        stopDataSend();
                        // Starts advertising directly instead of through advertiseStarter, and
                        // arms no timer, so it runs until stopDataSend or stopDataSendExt.
                        BlueListenDataUtil.startAdvertise(advertiser, advertiseSettings, advertiseData, advertiseCallback);
                        Log.i("Bun", "蓝牙信号开始持续数据传输");
                        // Recorded so a stopDataSendExt within 360 ms of this start waits for the
                        // broadcast duration instead of stopping at once.
                        lastSendTimeMillis = System.currentTimeMillis();

                        sendState = 1;
                    }
                }
                else
                {
                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                }
            }
        });
    }

    /**
     * 持续发送数据（自定义）
     */
    @Override
    public void startDataSendExtDiy(BlueSendData data)
    {
        if(stopTimer != null)
        {
            stopTimer.cancel();
            stopTimer = null;
        }
        if(sendTimer != null)
        {
            sendTimer.cancel();
            sendTimer = null;
        }

        settings.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!stopped)
                {
                    // Masked variant of startDataSendExt; the same timer clearing and
                    // stop-then-start order applies.
                    advertiseData = advertiseDataBuilder.buildMasked(data.getPost(), data.getData());
                    if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                    {
                        stopDataSend();
                        BlueListenDataUtil.startAdvertise(advertiser, advertiseSettings, advertiseData, advertiseCallback);
                        Log.i("Bun", "蓝牙信号开始持续数据传输");
                        lastSendTimeMillis = System.currentTimeMillis();

                        sendState = 1;
                    }
                }
                else
                {
                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                }
            }
        });
    }

    /**
     * 持续发送数据（不对数据进行加密处理）
     */
    @Override
    public void startDataSendExtDiyNoFan(BlueSendData data)
    {
        if(stopTimer != null)
        {
            stopTimer.cancel();
            stopTimer = null;
        }
        if(sendTimer != null)
        {
            sendTimer.cancel();
            sendTimer = null;
        }

        settings.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!stopped)
                {
                    // Raw variant of startDataSendExt; the same timer clearing and stop-then-start
                    // order applies.
                    advertiseData = advertiseDataBuilder.buildRaw(data.getData());
                    if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                    {
                        stopDataSend();
                        BlueListenDataUtil.startAdvertise(advertiser, advertiseSettings, advertiseData, advertiseCallback);
                        Log.i("Bun", "蓝牙信号开始持续数据传输");
                        lastSendTimeMillis = System.currentTimeMillis();

                        sendState = 1;
                    }
                }
                else
                {
                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                }
            }
        });
    }

    /**
     * 持续发送数据
     *
     * @param durationMillis 自定义时长
     */
    public void sendTimed(final int durationMillis)
    {
        // Calls 30 ms apart, at 1000 and 1030, let only the first through; a call at 1051 passes
        // because 51 > 50. The stamp moves only when a call passes.
        long currentTime = System.currentTimeMillis();
        // 距上次调用超过50毫秒才执行
        if (lastSendTime == 0 || (currentTime - lastSendTime) > 50)
        {
            // Unlike sendThrottled, this uses the caller's duration instead of
            // settings.getBroadcastDuration().
            startTimedSend(durationMillis);

            // 更新最后调用时间
            lastSendTime = currentTime;
        }
    }

    /**
     * 自动信号发送
     */
    @Override
    public void startAutoDataSend(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            tipStr = "蓝牙信号正在数据传输";


            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // Runs only if it clears sendThrottled's 50 ms window. Otherwise the
                        // payload is still replaced and sendState set to 1, but advertising is not
                        // restarted, so any broadcast still running keeps going.
                        advertiseData = advertiseDataBuilder.buildEncrypted(data.getData()[2], data.getData());
                        sendThrottled();
                        lastSendTimeMillis = System.currentTimeMillis();
                        sendState = 1;
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 自动信号发送
     */
    @Override
    public void startAutoDataSendDiy(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            tipStr = "蓝牙信号正在数据传输";


            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // Masked variant of startAutoDataSend, with the same throttle behaviour.
                        advertiseData = advertiseDataBuilder.buildMasked(data.getPost(), data.getData());
                        sendThrottled();
                        lastSendTimeMillis = System.currentTimeMillis();
                        sendState = 1;
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 自动信号发送
     */
    @Override
    public void startAutoDataSendDiyNoFan(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            tipStr = "蓝牙信号正在数据传输";


            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // Raw variant of startAutoDataSend, with the same throttle behaviour.
                        advertiseData = advertiseDataBuilder.buildRaw(data.getData());
                        sendThrottled();
                        lastSendTimeMillis = System.currentTimeMillis();
                        sendState = 1;
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 自动信号发送（自定长）
     */
    @Override
    public void startAutoDataSendDiyTimer(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            tipStr = "蓝牙信号正在数据传输";
            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        // The stop delay comes from the data's own getBroadcastDuration, not from
                        // the settings, so each message can set its own broadcast length.
                        advertiseData = advertiseDataBuilder.buildMasked(data.getPost(), data.getData());
                        sendTimed(data.getBroadcastDuration());
                        lastSendTimeMillis = System.currentTimeMillis();
                        sendState = 1;
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 发送数据（快速发送）
     */
    @Override
    public void startDataFastSend(BlueSendData data)
    {
        // Runs on the caller's thread. The payload is built there, while the advertising restart
        // is posted to the UI thread.
        long currentTime = System.currentTimeMillis();

        // 冷却时间
        if (lastFastSendTime == 0 || (currentTime - lastFastSendTime) > settings.getFastDuration())
        {
            // With a fast duration of 300, sends at 0 and 200 after an accepted one are dropped,
            // and one at 301 is accepted. An accepted send can still be dropped by sendThrottled's
            // 50 ms window.
            sendStandard(data);
            // The stamp moves even when Bluetooth is off and sendStandard only logs, so such a
            // call still starts a cooldown.
            lastFastSendTime = currentTime;
        }
    }

    /**
     * 发送数据（快速发送）
     */
    @Override
    public void startDataFastSendDiy(BlueSendData data)
    {
        long currentTime = System.currentTimeMillis();

        // 冷却时间
        if (lastFastSendTime == 0 || (currentTime - lastFastSendTime) > settings.getFastDuration())
        {
            // Shares the static cooldown with the other fast sends, so a standard fast send also
            // blocks this one.
            sendDiy(data);
            lastFastSendTime = currentTime;
        }
    }

    /**
     * 发送数据（快速发送）
     */
    @Override
    public void startDataFastSendDiyNoFan(BlueSendData data)
    {
        long currentTime = System.currentTimeMillis();

        // 冷却时间
        if (lastFastSendTime != 0)
        {
            if ((currentTime - lastFastSendTime) > settings.getFastDuration())
            {
                sendDiyNoFan(data);
                lastSendTimeMillis = System.currentTimeMillis();
            }
            else
            {
                return ;
            }
        }
        else
        {
            sendDiyNoFan(data);
        }

        // Reached only when a send was made; a call dropped by the cooldown returns before the
        // stamp is updated.
        lastFastSendTime = currentTime;
    }

    /**
     * 持续响应数据(定时重启)
     */
    @Override
    public void startDataScan(final BlueListenData listenData)
    {
        try
        {
            // Stored even when the timer already exists, so a repeat call only swaps the parse
            // data.
            this.listenData = listenData;

            // The timer is static, so only the first call after init or stopDataScan starts the
            // 15-second restart cycle.
            if (scanTimer == null)
            {
                scanTimer = new Timer();
                // 重启扫描操作
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        settings.getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!stopped)
                                {
                                    BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();

                                    // Stopping before starting lets the same scanCallback be
                                    // registered again without a double registration.
                                    scanner.stopScan(scanCallback);
                                    // A null filter list scans for every advertiser, leaving all
                                    // selection to DataParser in scanCallback.
                                    scanner.startScan(null, scanSettings, scanCallback);
                                    Log.i("Bun", "蓝牙看门狗到点重启");
                                }
                                else
                                {
                                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                                }
                            }
                        });
                    }
                }, 0, 15000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 更新响应数据
     */
    @Override
    public void updateDataScan(BlueListenData listenData)
    {
        // Takes effect on the next batch result.
        this.listenData = listenData;
    }

    /**
     * 停止数据发送操作
     */
    @Override
    public void stopDataSend()
    {
        // Everything runs on the UI thread, so it is ordered with the queued starts and timer
        // callbacks that also run there.
        settings.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!stopped)
                {
                    // Both timers are cancelled so a pending automatic stop cannot fire after a
                    // later send has started.
                    if (sendTimer != null)
                    {
                        sendTimer.cancel();
                        sendTimer = null;
                    }
                    if (stopTimer != null)
                    {
                        stopTimer.cancel();
                        stopTimer = null;
                    }

                    if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                    {
                        BlueListenDataUtil.stopAdvertise(advertiser, advertiseCallback);
                    }
                    Log.i("Bun", "蓝牙信号数据传输结束");
                    sendState = 0;
                }
                else
                {
                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                }
            }
        });
    }

    /**
     * 停止发存数据操作
     */
    @Override
    public void stopDataSendExt()
    {
        // Stops immediately if the last start was more than 360 ms ago. With a start at 10000, a
        // call at 10500 stops at once, while one at 10200 is delayed. A zero stamp, meaning no
        // start recorded, also takes the delayed path.
        if(lastSendTimeMillis != 0 && lastSendTimeMillis < (System.currentTimeMillis() - 360))
        {
            settings.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!stopped)
                    {
                        stopDataSend();
                        Log.i("Bun", "蓝牙信号延续停止持续数据传输");
                        sendState = 0;
                    }
                    else
                    {
                        Log.e("Bun", "应用已停止，所有队列操作不执行");
                    }
                }
            });
        }
        else
        {
            // Any earlier delayed stop is replaced, so only the latest request's delay counts.
            if(stopTimer != null)
            {
                stopTimer.cancel();
                stopTimer = null;
            }
            stopTimer = new Timer();
            stopTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    settings.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!stopped)
                            {
                                stopDataSend();
                                Log.i("Bun", "蓝牙信号延续停止持续数据传输");
                                sendState = 0;
                            }
                            else
                            {
                                Log.e("Bun", "应用已停止，所有队列操作不执行");
                            }
                        }
                    });
                }
            }, settings.getBroadcastDuration());
        }
    }

    /**
     * 停止数据扫描操作
     */
    @Override
    public void stopDataScan()
    {
        // 取消定时重启扫描
        if (scanTimer != null) {
            // Clearing the static field lets a later startDataScan create a fresh restart timer.
            scanTimer.cancel();
            scanTimer = null;
        }
        // Runs even after onDestroy, because stopScanInternal does not check the stopped flag.
        stopScanInternal();
    }

    @Override
    public int blueType() { return sendState; }

    /**
     * 添加接收数据监听
     */
    @Override
    public void addDataScanListener(BlueExtListener listener)
    {
        try
        {
            boolean isExist = false;
            for(int i = 0; i < dataListeners.size(); i++)
            {
                // Compares references, not equals, so two equal but distinct listeners are both
                // kept.
                if(dataListeners.get(i) == listener)
                {
                    Log.i("Bun", "已存在，不添加列表");
                    isExist = true;
                    // Replaces the entry with the same reference, so the list is left unchanged.
                    dataListeners.set(i, listener);
                    break;
                }
            }
            if(!isExist)
            {
                dataListeners.add(listener);
                Log.i("Bun", "未存在，添加列表");
            }

            Log.i("Bun", "添加监听成功");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 移除接收数据监听
     */
    @Override
    public void removeDataScanListener(BlueExtListener listener)
    {
        // Unlike add, removal uses equals and removes only the first match.
        dataListeners.remove(listener);
    }

    /**
     * 设置蓝牙变化监听
     */
    @Override
    public void setBluetoothListener(BluetoothListener bluetoothListener)
    {
        this.bluetoothListener = bluetoothListener;
    }

    /**
     * 注销蓝牙监听
     */
    @Override
    public void onDestroy()
    {
        // After this every queued send and stop only logs; scanning and its restart timer end.
        stopSending();
        stopDataScan();

        // The receiver is unregistered last. Bluetooth on/off changes that arrive during the
        // shutdown steps above can still reach bluetoothListener.
        bleHelper.unregister(stateReceiver);
    }

    /**
     * 标准信号发送
     */
    private void sendStandard(BlueSendData data)
    {
        // Runs on the caller's thread. Only the advertising restart inside startTimedSendDuration
        // is posted to the UI thread.
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {

            // Needs at least three data elements, as startDataSend does.
            advertiseData = advertiseDataBuilder.buildEncrypted(data.getData()[2], data.getData());
            sendThrottled();
            // Recorded even when the throttle dropped the restart, so stopDataSendExt may wait
            // longer than needed.
            lastSendTimeMillis = System.currentTimeMillis();
            tipStr = "蓝牙信号正在数据传输";
            sendState = 1;
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 自定义信号发送
     */
    private void sendDiy(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            // Masked counterpart of sendStandard, called only through the fast-send cooldown.
            advertiseData = advertiseDataBuilder.buildMasked(data.getPost(), data.getData());
            sendThrottled();
            lastSendTimeMillis = System.currentTimeMillis();
            tipStr = "蓝牙信号正在数据传输";
            sendState = 1;
        }

        Log.i("Bun", tipStr);
    }

    /**
     * 自定义信号发送（仅数据位）
     */
    private void sendDiyNoFan(BlueSendData data)
    {
        String tipStr = "手机蓝牙出错";
        if (isBluetoothReady())
        {
            // Raw counterpart of sendStandard, called only through the fast-send cooldown.
            advertiseData = advertiseDataBuilder.buildRaw(data.getData());
            sendThrottled();
            lastSendTimeMillis = System.currentTimeMillis();
            tipStr = "蓝牙信号正在数据传输";
            sendState = 1;
        }

        Log.i("Bun", tipStr);
    }

    /**
     * RSSI信号强度转换为距离
     */
    private double rssiToDistance(int rssi)
    {
        // Log-distance estimate with a reference value of 68 and a divisor of 20. An rssi of -68
        // gives 1.0, and -88 gives 10^((88 - 68) / 20) = 10.0. Since the absolute value is taken,
        // the sign of rssi does not matter.
        return Math.pow(10, (float) ((Math.abs(rssi) - 68) / 20.0));
    }

    /**
     * 初始化蓝牙配置
     */
    private void initBluetooth()
    {
        // 设置蓝牙工具类
        bleHelper = BluetoothHelper.create(settings, stateReceiver);

        // 设置广播配置
        advertiseSettings = bleHelper.createAdvertiseSettings();
        // The advertiser is kept here because getInstance, the send paths and the stop paths each
        // check it before use.
        advertiser = bleHelper.getLeAdvertiser();

        // 设置扫描配置
        scanSettings = bleHelper.createScanSettings();
        // Must be set before any send, since every send method builds its payload through it.
        advertiseDataBuilder = AdvertiseBuilder.create();

        // Must come after the settings and advertiser above exist; startTimedSend and
        // startTimedSendDuration advertise through this shared starter.
        advertiseStarter.init(advertiseSettings, advertiser);
    }

    /**
     * 判断蓝牙是否可用
     */
    private boolean isBluetoothReady()
    {
        // Looked up on every call, so Bluetooth turned off after init is caught before each send.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null)
        {
            Log.e("Bun", "蓝牙不支持");
        }
        // Returns false when there is no adapter or it is switched off; only the missing-adapter
        // case is logged.
        return adapter != null && adapter.isEnabled();
    }

    /**
     *  限流控制器：确保每 N 毫秒执行一次
     */
    public void sendThrottled() {
        // Shares lastSendTime with sendTimed, so within any 50 ms window only one restart from
        // either method gets through.
        long currentTime = System.currentTimeMillis();

        // 距上次调用超过50毫秒才执行
        if (lastSendTime == 0 || (currentTime - lastSendTime) > 50) {
            // Each pass restarts advertising and re-arms the automatic stop for
            // settings.getBroadcastDuration().
            startTimedSendDuration();

            // 更新最后调用时间
            lastSendTime = currentTime;
        }
    }

    /**
     * 开始定时传输
     */
    private void startTimedSend(final int broadcastDuration)
    {
        // When called on the UI thread, as from sendTimed via startAutoDataSendDiyTimer, this
        // runnable runs at once. From other threads it is queued.
        settings.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!stopped)
                {
                    if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                    {
                        // Stopping first lets the shared advertiseCallback be started again; the
                        // new payload replaces the old one.
                        BlueListenDataUtil.stopAdvertise(advertiser, advertiseCallback);
                        advertiseStarter.startAdvertising(advertiseData, advertiseCallback);
                        lastSendTimeMillis = System.currentTimeMillis();
                    }
                }
                else
                {
                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                }
            }
        });

        // A delayed stop armed by stopDataSendExt is cancelled so it cannot end this new broadcast
        // early.
        if (stopTimer != null)
        {
            stopTimer.cancel();
            stopTimer = null;
        }

        if (sendTimer == null )
        {
            sendTimer = new Timer();
        }
        else
        {
            // A new Timer is created because a cancelled java.util.Timer accepts no more tasks.
            // Cancelling also drops the earlier send's pending stop.
            sendTimer.cancel();
            sendTimer = null;
            sendTimer = new Timer();
        }

        // 到时停止广播
        sendTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                settings.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!stopped)
                        {
                            Log.i("Bun", "蓝牙信号延续停止持续数据传输");
                            BlueListenDataUtil.stopAdvertise(advertiser, advertiseCallback);
                            // sendState returns to 0 only through this automatic stop or an
                            // explicit stop.
                            sendState = 0;
                        }
                        else
                        {
                            Log.e("Bun", "应用已停止，所有队列操作不执行");
                        }
                    }
                });
            }
        }, broadcastDuration);
    }

    /**
     * 开始定时传输
     */
    private void startTimedSendDuration()
    {
        // The same restart-and-stop sequence as startTimedSend, with the delay taken from
        // settings.getBroadcastDuration().
        settings.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!stopped)
                {
                    if(BlueListenDataUtil.isAdvertiserAvailable(advertiser))
                    {
                        BlueListenDataUtil.stopAdvertise(advertiser, advertiseCallback);
                        advertiseStarter.startAdvertising(advertiseData, advertiseCallback);
                        lastSendTimeMillis = System.currentTimeMillis();
                    }
                }
                else
                {
                    Log.e("Bun", "应用已停止，所有队列操作不执行");
                }
            }
        });

        if (stopTimer != null)
        {
            stopTimer.cancel();
            stopTimer = null;
        }

        if (sendTimer == null )
        {
            sendTimer = new Timer();
        }
        else
        {
            sendTimer.cancel();
            sendTimer = null;
            sendTimer = new Timer();
        }

        // 到时停止广播
        sendTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                settings.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!stopped)
                        {
                            Log.i("Bun", "蓝牙信号延续停止持续数据传输");
                            BlueListenDataUtil.stopAdvertise(advertiser, advertiseCallback);
                            sendState = 0;
                        }
                        else
                        {
                            Log.e("Bun", "应用已停止，所有队列操作不执行");
                        }
                    }
                });
            }
        }, settings.getBroadcastDuration());
    }

    /**
     * 停止所有蓝牙操作
     */
    private void stopSending()
    {
        // Set first, so any runnable already queued on the UI thread sees it and only logs.
        stopped = true;
        // Runs directly on the caller's thread, unlike stopDataSend, so teardown does not wait for
        // the UI queue.
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }

        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }

        if (BlueListenDataUtil.isAdvertiserAvailable(advertiser))
        {
            BlueListenDataUtil.stopAdvertise(advertiser, advertiseCallback);
        }

        Log.i("Bun", "蓝牙信号数据传输结束");
        sendState = 0;
    }

    /**
     * 停止扫描
     */
    private void stopScanInternal() {
        // Posted to the UI thread like the scan restarts, so it cannot interleave with one of them
        // that is in progress.
        settings.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                scanner.stopScan(scanCallback);
            }
        });
    }

    /**
     * 广播扫描回调
     */
    private ScanCallback scanCallback = new ScanCallback()
    {
        // Only batch delivery is handled; results that arrive one at a time in onScanResult are
        // ignored.
        @Override
        public void onBatchScanResults(List<ScanResult> results)
        {
            super.onBatchScanResults(results);
            for (int i = 0; i < results.size(); i++)
            {
                ScanResult result = results.get(i);

                // Records without a scan record are skipped without logging.
                if(result.getScanRecord() != null)
                {
                    String tipStr = "响应出现空异常";
                    try
                    {
                        if(dataListeners.size() != 0)
                        {
                            for(int j = 0; j < dataListeners.size(); j++)
                            {
                                // Every listener first gets the device address and the full scan
                                // record as hex, before and regardless of any parsing.
                                dataListeners.get(j).callbackDataNot(result.getDevice().getAddress(), BlueSend.bytesToHexString(result.getScanRecord().getBytes()));
                            }
                        }
                        // "400" means the record did not match listenData; only other results are
                        // passed on.
                        String rData = DataParser.parse(listenData, BlueSend.bytesToHexString(result.getScanRecord().getBytes()));
                        if(!rData.equals("400"))
                        {
                            // Builds the distance formatted by DecimalFormatUtil to 2 places, then
                            // rssi, then the parsed text, joined by colons. An rssi of -88 gives a
                            // distance of 10.0 before formatting.
                            rData = DecimalFormatUtil.format(rssiToDistance(result.getRssi()), 2) + ":" + result.getRssi() + ":" + rData;
                            if(dataListeners.size() != 0)
                            {
                                for(int j = 0; j < dataListeners.size(); j++)
                                {
                                    dataListeners.get(j).callbackData(rData);
                                }
                            }
                        }
                        // 处理成功时不输出错误日志
                        continue;
                    }
                    catch (NullPointerException e)
                    {
                        // A null pointer leaves tipStr at its default, so the null-response text
                        // is what gets logged below.
                        ;
                    }
                    catch (Exception e)
                    {
                        tipStr= "响应出现异常: " + e.getMessage();
                    }
                    Log.e("Bun", tipStr);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);
            // Failures are only logged; the 15-second timer will try the scan again on its next
            // run.
            Log.e("Bun", "响应失败，错误码：" + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            super.onScanResult(callbackType, result);
        }
    };
}
