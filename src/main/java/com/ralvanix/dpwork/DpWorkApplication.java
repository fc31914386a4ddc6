/*
 * Base application class that configures shared app services at startup from annotations placed on
 * the concrete subclass. It sets crash reporting, screen-density scaling, landscape mode, crash
 * suppression and language, and fills annotated public fields with network clients and stored
 * values. The bind calls come first in onCreate because their results (buglyId, desity, landscape,
 * isCrash) are read later in the same method. ShPrefUtil.init must precede bindDataBase, which
 * reads from that store. Subclasses hook in through initApplication, which runs last, and may
 * override density().
 */
package com.ralvanix.dpwork;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDexApplication;

import com.ralvanix.dpwork.annotation.DpBugly;
import com.ralvanix.dpwork.annotation.DpCrash;
import com.ralvanix.dpwork.annotation.DpDataBase;
import com.ralvanix.dpwork.annotation.DpDensity;
import com.ralvanix.dpwork.annotation.DpLandscape;
import com.ralvanix.dpwork.annotation.DpLang;
import com.ralvanix.dpwork.annotation.net.DoveInit;
import com.ralvanix.dpwork.dialog.DialogManger;
import com.ralvanix.dpwork.lang.MultiLanguageUtil;
import com.ralvanix.dpwork.util.Density;
import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.dpwork.util.ShPrefUtil;
import com.ralvanix.dpwork.util.ToastUtil;
import com.prohua.dove.Dove;
import com.prohua.dove.base.Nest;
import com.tencent.bugly.Bugly;
import com.wanjian.cockroach.Cockroach;
import com.wanjian.cockroach.ExceptionHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 基类application
 */

public abstract class DpWorkApplication extends MultiDexApplication {

    //bugly异常捕获
    private String buglyId;

    //崩溃
    private boolean isCrash = false;

    //屏幕适配基准参数
    private float desity = 360;
    /**
     * Used as a multiplier on the design baseline: 1 by default, 2 once DpLandscape is present.
     */
    private int landscape = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化sp数据池
        ShPrefUtil.init(getBaseContext());

        //读取注解配置并初始化屏幕适配数据
        bind(this);
        // Each bind method inspects getClass(), so it sees the runtime subclass, and
        // getDeclaredAnnotations only returns annotations written directly on that class, not ones
        // inherited from a parent class.
        bindLandscape(this);
        bindDensity(this);
        bindCrash(this);
        bindLang(this);
        bindDoveInit(this);
        bindDataBase(this);
        // Example: with no DpDensity and with DpLandscape, density() gives 360 * 2 = 720, which is
        // handed to Density.setDensity.
        Density.setDensity(this, density());

        //Bugly异常捕捉
        Bugly.init(getApplicationContext(), buglyId, true);

        //初始化Toast工具
        ToastUtil.init(getBaseContext());

        //初始化Dialog框架
        DialogManger.init();

        //初始化多语言转换框架
        MultiLanguageUtil.init(this);

        //是否崩溃异常捕获
        if (isCrash) {
            // The crash handler is installed only when the subclass carries DpCrash.
            cockroachInstall();
        }

        //初始化日志模块
        Lag.init(getBaseContext());
        // Called after every helper above is initialised, so subclass startup code can use them.
        initApplication();
    }

    /**
     * If DpBugly is absent, buglyId stays null and null is what onCreate passes to Bugly.init.
     */
    public void bind(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpBugly) { //注册Bugly异常捕获
                buglyId = ((DpBugly) annotation).value();
            }
        }
    }

    public void bindLandscape(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpLandscape) { //是否是横屏
                landscape = 2;
            }
        }
    }

    public void bindDensity(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpDensity) { //设计图基准
                desity = ((DpDensity) annotation).value();
            }
        }
    }

    public void bindCrash(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpCrash) { //抑制奔溃
                isCrash = true;
            }
        }
    }

    public void bindLang(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpLang) { //多语言转换
                // Writes a static field of MultiLanguageUtil, which happens before
                // MultiLanguageUtil.init runs later in onCreate.
                MultiLanguageUtil.LanguageTypeValue = (((DpLang) annotation).value());
            }
        }
    }

    /**
     * getFields returns public fields only, inherited public ones included. Each field marked
     * DpDataBase receives ShPrefUtil.getSerializable(key), where the annotation value is the key.
     * If the assignment fails, the stack trace is printed and the field keeps its previous value.
     */
    public void bindDataBase(Object object) {
        for (Field field : object.getClass().getFields()) {
            DpDataBase dpDataBase = field.getAnnotation(DpDataBase.class);
            if (dpDataBase != null) {
                field.setAccessible(true);
                try {
                    field.set(this, ShPrefUtil.getSerializable(dpDataBase.value()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For each public field marked DoveInit, a Nest config is built from the annotation (base URL,
     * interface class, global params, headers, timeouts). The field is then set to the object
     * Dove.birth returns, so each annotated field gets its own instance.
     */
    public void bindDoveInit(Object object) {
        for (Field field : object.getClass().getFields()) {
            DoveInit doveInit = field.getAnnotation(DoveInit.class);
            if (doveInit != null) {
                try {
                    field.setAccessible(true);
                    String baseUrl = doveInit.url();
                    Class<?> interfaceClass = doveInit.interfaceClass();
                    String[] params = doveInit.globalParams();
                    String[] headers = doveInit.headers();
                    int connectTime = doveInit.connectTime();
                    int disConnectTime = doveInit.disConnectTime();
                    HashMap<String, String> globalParams = new HashMap<>();
                    for (int i = 0; i < params.length; i++) {
                        // Entries are "key:value". Only the first two colon parts are used, and
                        // the loop stops at the first entry without a colon. Example:
                        // {"a:1","b","c:3"} yields only a=1.
                        String[] args = params[i].split(":");
                        if (args.length < 2) break;
                        globalParams.put(args[0], args[1]);
                    }
                    HashMap<String, String> mHeaders = new HashMap<>();
                    for (int i = 0; i < headers.length; i++) {
                        // Headers follow the same "key:value" rule and the same
                        // stop-at-first-bad-entry behaviour as the global params.
                        String[] args = headers[i].split(":");
                        if (args.length < 2) break;
                        mHeaders.put(args[0], args[1]);
                    }
                    Nest nest = Nest.build()
                            .setBaseUrl(baseUrl)
                            .addGlobalParams(globalParams)
                            .addHeaders(mHeaders)
                            .setConnectTime(connectTime)
                            .setDisconnectTime(disConnectTime)
                            .setInterfaceClass(interfaceClass);
                    field.set(this, Dove.birth(getBaseContext(), nest));
                } catch (IllegalAccessException | Fragment.InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 安装崩溃异常捕获
     */
    private void cockroachInstall() {
        // Registers callbacks with Cockroach for uncaught exceptions, bandage-stage exceptions,
        // safe mode and possible black screens; the callbacks log and take no other recovery step.
        Cockroach.install(getApplicationContext(), new ExceptionHandler() {
            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", throwable);
                new Handler(Looper.getMainLooper()).post(() -> {
                });
            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            protected void onEnterSafeMode() {

            }

            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                Thread thread = Looper.getMainLooper().getThread();
                // Reports the main looper's thread together with the throwable, using the same tag
                // and message format as the uncaught-exception callback.
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", e);
            }
        });
    }

    protected int density() {
        // The cast applies to desity before the multiply, so a fraction is dropped first: 360.5
        // becomes 360, times 2 gives 720.
        return (int) (desity) * landscape;
    }

    /**
     * Empty hook for subclasses; runs at the end of onCreate.
     */
    protected void initApplication() {
    }
}
