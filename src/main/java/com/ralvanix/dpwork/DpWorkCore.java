/*
 * Single host activity that configures itself from annotations on its runtime subclass and loads
 * one root screen into fl_container. The annotations decide full screen, the permission list,
 * Bluetooth, orientation and debug logging; the root screen class is found through a scan of the
 * app package. In onCreate the bind calls fill fields before the window flags, the layout and the
 * fragment load use them. Permissions are requested last, and their result drives the optional
 * Bluetooth check, which reports back through initBluetooth. It also offers helpers that add and
 * remove overlay views, either as system windows or as tagged children of the content frame.
 */
package com.ralvanix.dpwork;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvanix.dpwork.annotation.DpBluetooth;
import com.ralvanix.dpwork.annotation.DpDebug;
import com.ralvanix.dpwork.annotation.DpFullScreen;
import com.ralvanix.dpwork.annotation.DpPermission;
import com.ralvanix.dpwork.annotation.DpScreen;
import com.ralvanix.dpwork.base.IBaseScreen;
import com.ralvanix.dpwork.lang.MultiLanguageUtil;
import com.ralvanix.dpwork.util.AnnotationUtil;
import com.ralvanix.dpwork.util.AppUtils;
import com.ralvanix.dpwork.util.PackageUtil;
import com.ralvanix.dpwork.util.DeBugLogWindowsUtil;
import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.dpwork.util.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.prohua.dove.Dove;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Annotation;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 空白核心activity
 */

public class DpWorkCore extends SupportActivity {

    /**
     * Set by bindUI; it stays null if instantiation fails, and that value is still passed to
     * loadRootFragment.
     */
    private IBaseScreen mainScreen;

    //权限
    private String[] permissionList;

    //是否开启蓝牙功能
    private boolean haveBlue = false;

    //是否全屏，默认非全屏
    private boolean fullScreen = false;

    //是否使用竖屏，默认使用竖屏
    private boolean screenVertical = true;

    //是否开启debug功能
    private boolean debug = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化一些状态
        bindFullScreen(this);
        bindUI();
        bindPermission(this);
        bindBluetooth(this);
        bindScreen(this);
        bindDebug(this);

        Dove.workInit(this);

        // The immersive and hide-navigation flags are set on the window attributes before
        // setContentView runs.
        if (fullScreen) { //设置全屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_core);
        // The dark status-bar font is chosen by the overridable statusBarBlackFont(), together
        // with the 0.2f value passed alongside it.
        ImmersionBar.with(this)
                .statusBarDarkFont(statusBarBlackFont(), 0.2f)
                .init();

        // Goes through the overridable screenVertical() rather than the field.
        // setRequestedOrientation is called only when the current request differs from the wanted
        // one.
        if (screenVertical()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        if (debug()) {
            DeBugLogWindowsUtil.get().init(this).startLogObserver();
        }

        // A recreated activity gets its screens back from the saved state.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, mainScreen);
        }
        // initCore runs after the root fragment load is issued and before permissions are
        // requested.
        initCore();
        // Without DpPermission nothing is requested, so neither permissionComplete nor the
        // Bluetooth check ever runs.
        if (permissionList != null) {
            initPermissions();
        }
    }

    /**
     * Passes the classes PackageUtil.scan finds in the app's own package to
     * AnnotationUtil.findDpInitAnnotation. The returned class is instantiated through its
     * no-argument constructor and cast to IBaseScreen. Reflection failures are only printed.
     */
    public void bindUI() {
        try {
            mainScreen = (IBaseScreen) AnnotationUtil.findDpInitAnnotation(PackageUtil.scan(getApplicationContext(),
                    AppUtils.getPackageName(getBaseContext()))).newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void bindPermission(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpPermission) { //检查权限列表
                permissionList = ((DpPermission) annotation).value();
            }
        }
    }


    public void bindBluetooth(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpBluetooth) { //是否开启蓝牙功能
                haveBlue = true;
            }
        }
    }


    public void bindFullScreen(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpFullScreen) { //是否全屏
                fullScreen = true;
            }
        }
    }

    /**
     * DpScreen.vertical() replaces the default of true, so a subclass without the annotation stays
     * in portrait.
     */
    public void bindScreen(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpScreen) { //屏幕使用方向
                screenVertical = ((DpScreen) annotation).vertical();
            }
        }
    }

    public void bindDebug(Object object) {
        Annotation[] annotations = object.getClass().getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof DpDebug) { //是否debug（开启调试输出）
                debug = true;
            }
        }
    }

    /**
     * The location check only shows an error toast and does not stop the flow. With no adapter the
     * method logs and then takes the else branch, so initBluetooth(true) is still called.
     */
    private void checkOpenBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取本地蓝牙适配器，即蓝牙设备
        if (!AppUtils.loactionIsOpen(getBaseContext())) {
            ToastUtil.showError(getString(R.string.you_can_open));
        }

        if (mBluetoothAdapter == null) {
            Lag.i("蓝牙不支持");
        }
        if ((mBluetoothAdapter != null) && (!mBluetoothAdapter.isEnabled())) {//isEnabled()为该适配器是否已打开
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1024 is the value onActivityResult matches to learn the user's choice.
            startActivityForResult(enableBtIntent, 1024);//打开蓝牙
        } else {
            initBluetooth(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1024:
                // Result codes other than OK and CANCELED fall through, and initBluetooth is not
                // called.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        initBluetooth(true);
                        break;

                    case Activity.RESULT_CANCELED:
                        initBluetooth(false);
                        break;
                }
                break;
        }
    }

    private void initPermissions() {
        // RxPermissions.request emits one Boolean for the whole list, true only when every
        // permission is granted. onError is empty, so a failure produces no callback to
        // subclasses.
        new RxPermissions(this)
                .request(permissionList)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The Bluetooth check needs both all permissions granted and DpBluetooth
                        // present, and it starts before permissionComplete is called.
                        if (aBoolean && haveBlue) {
                            checkOpenBluetooth();
                        }
                        permissionComplete(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    protected void initBluetooth(boolean success) {

    }

    protected void initCore() {
    }

    protected void permissionComplete(boolean allPass) {

    }

    protected boolean statusBarBlackFont() {
        return false;
    }

    protected boolean screenVertical() {
        return screenVertical;
    }

    protected boolean debug() {
        return debug;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before super means the activity's resources use the language chosen
        // by MultiLanguageUtil.
        newBase = MultiLanguageUtil.attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    public View createView(int id) {
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied.
        return LayoutInflater.from(getBaseContext()).inflate(id, null);
    }

    /**
     * Adds the view as a full-screen system overlay window, which requires the
     * draw-over-other-apps permission. Because it is neither focusable nor touchable, input passes
     * through to what lies beneath.
     */
    public void createToucher(View view) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //高版本使用悬浮窗类型
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        wmParams.format = PixelFormat.RGBA_8888;

        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | // 不可聚焦
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | // 不接受触摸
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 窗口以外的事件传给下层

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗显示的停靠位置为左上角
        wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        windowManager.addView(view, wmParams);
    }

    public void removeToucher(View view) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Must be given the same view instance that was passed to createToucher.
        windowManager.removeView(view);
    }

    public void addFloatWindow(View view) {
        FrameLayout content = getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        // The "floatView" tag is applied only when the view has no tag, so a view carrying its own
        // tag is skipped by removeAllFloatWindow.
        if (view.getTag() == null) {
            view.setTag("floatView");
        }
        content.addView(view);
    }

    public void removeFloatWindow(View view) {
        FrameLayout content = getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        content.removeView(view);
    }

    public int removeAllFloatWindow() {
        FrameLayout content = getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        int delete = 0;
        // After a removal the later children shift down, so i is stepped back to recheck the same
        // index. Example: with two tagged children, index 0 is removed twice and the method
        // returns 2.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getTag() != null && content.getChildAt(i).getTag().equals("floatView")) {
                content.removeViewAt(i);
                i--;
                delete++;
            }
        }
        return delete;
    }
}
