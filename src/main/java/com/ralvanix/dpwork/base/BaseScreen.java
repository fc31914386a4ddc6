/*
 * A base fragment for the app's screens, built on a swipe-back fragment library and hosted by a
 * DpWorkCore activity. When it attaches, it reads annotations on the concrete class to choose the
 * layout, the child-screen flag and the status bar font, and it creates presenters for annotated
 * public fields. onCreateView then places the subclass layout inside a shared base layout, calls
 * initView and applies the status bar settings. Each screen's open and close methods share its own
 * clickTime, which rejects a second request within 300 ms. Other shared state is a single-slot
 * task handler for runUi and a counted loading dialog.
 */
package com.ralvanix.dpwork.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralvanix.dpwork.DpWorkCore;
import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.annotation.DpChild;
import com.ralvanix.dpwork.annotation.DpIPresenter;
import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.annotation.DpStatus;
import com.ralvanix.dpwork.data.BaseData;
import com.ralvanix.dpwork.event.NullEvent;
import com.ralvanix.dpwork.itface.PermissionListener;
import com.ralvanix.dpwork.itface.RunUi;
import com.ralvanix.dpwork.lang.MultiLanguageUtil;
import com.ralvanix.dpwork.mvp.IMvp.MvpPresenter;
import com.ralvanix.dpwork.mvp.IMvp.MvpView;
import com.ralvanix.dpwork.util.CountDownTimeTextUtil;
import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.dpwork.weight.DialogMaker;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen is its own MvpView: onAttach stores thisView() in mvpView before presenters are
 * created, so each presenter is linked to this fragment.
 */
public abstract class BaseScreen extends SwipeBackFragment implements IBaseScreen, MvpView {
    /**
     * SCREEN 是屏幕的动画效果
     */
    public enum SCREEN {
        /**
         * onCreateFragmentAnimator maps Vertical and Horizontal to the matching default animators,
         * and any other value, including No, to the no-animation animator.
         */
        Vertical, Horizontal, No
    }

    /**
     * Code in this class reads the host activity through _dpActivity or super._mActivity, not
     * through this field.
     */
    @Deprecated
    protected FragmentActivity _mActivity;

    /**
     * MVP 中的基础库
     */
    protected MvpView mvpView;
    /**
     * bindPresenter sets this to the presenter it created last, so with several annotated fields
     * it holds only the final one.
     */
    protected MvpPresenter mvpPresenter;

    /**
     * 打开屏幕时传入的数据
     */
    protected BaseData baseData;

    /**
     * 子窗口的状态栏颜色和父集合颜色是一样的,所以通过这个变量去判断
     */
    protected boolean isChildScreen = false;

    /**
     * 默认没有滑动返回功能
     */
    @Override
    public boolean isSwipe() {
        // onCreateView wraps the view with attachToSwipeBack only when a subclass returns true
        // here.
        return false;
    }

    /**
     * Looked up in the base layout during onCreateView, so it stays null until the view is
     * created.
     */
    protected View windowBefore;

    /**
     * UI多线程的运行 runUi是需要执行的任务，mHandlerUi就是线程句柄
     */
    private final AtomicReference<RunUi> runUi = new AtomicReference<>();
    /**
     * Only messages carrying this code are handled by mHandlerUi; runUi always sends it.
     */
    private static int BaseScreenUiUpdate = 102900;
    /**
     * A Handler built from just a Callback binds to the Looper of the thread that constructs the
     * fragment, so runUi tasks run on that thread and not on the caller's.
     */
    private Handler mHandlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {//UI线程更新处理
            if (msg.what == BaseScreenUiUpdate) {
                // The slot is emptied before the task runs, so a task stored meanwhile keeps its
                // own message.
                RunUi task = runUi.getAndSet(null);
                // runUi overwrites the slot, so only the task stored most recently before a
                // message is handled runs. For example, runUi(A) then runUi(B) before the first
                // message arrives runs B once, and the second message finds the slot empty.
                if (task != null) {
                    task.run();
                    return true;
                }
            }
            // Returning false for other codes or an empty slot lets the Handler fall through to
            // its own handleMessage.
            return false;
        }
    });

    /**
     * 标题状态栏是否为黑色的
     */
    protected boolean isBlackFont = false;

    /**
     * 根据 @DpIPresenter 注解创建 Presenter 并绑定到字段
     */
    public void bindPresenter(Object target) {
        // getFields returns only public fields, inherited ones included, so a presenter field must
        // be public to be filled.
        for (Field field : target.getClass().getFields()) {
            DpIPresenter annotation_Injecter = field.getAnnotation(DpIPresenter.class);
            if (annotation_Injecter != null) {
                try {
                    field.setAccessible(true);
                    // The annotation names the presenter class, which needs a public no-argument
                    // constructor. Each annotated field gets a new instance, linked to mvpView
                    // before it is stored, and the value is written on this rather than on target.
                    mvpPresenter = (MvpPresenter) annotation_Injecter.value().newInstance();
                    mvpPresenter.line(mvpView);
                    field.set(this, mvpPresenter);
                } catch (IllegalAccessException | Fragment.InstantiationException | java.lang.InstantiationException e) {
                    // On failure the trace is printed and the field is left as it was; onAttach
                    // goes on to read the other annotations.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从 @DpLayout 注解读取的 layout id
     */
    protected int dpLayoutId;

    public void bindLayout(Object target) {
        Annotation[] list = target.getClass().getDeclaredAnnotations();
        for (Annotation annotation : list) {
            if (annotation instanceof DpLayout) {
                dpLayoutId = ((DpLayout) annotation).value();
            }
        }
    }

    public void bindChild(Object target) {
        Annotation[] list = target.getClass().getDeclaredAnnotations();
        for (Annotation annotation : list) {
            if (annotation instanceof DpChild) {
                isChildScreen = true;
            }
        }
    }

    public void bindStatus(Object target) {
        Annotation[] list = target.getClass().getDeclaredAnnotations();
        for (Annotation annotation : list) {
            if (annotation instanceof DpStatus) {
                isBlackFont = ((DpStatus) annotation).blackFont();
            }
        }
    }

    /**
     * 【必须】DpWorkCore 是基础的主窗口
     */
    protected DpWorkCore _dpActivity;

    /**
     * 界面的初始化
     */
    @Override
    public void onAttach(Activity activity) {
        // super.onAttach runs first so the library has set its _mActivity before it is cast here.
        super.onAttach(activity);
        // The host must be a DpWorkCore, otherwise this cast throws ClassCastException.
        _dpActivity = (DpWorkCore) super._mActivity;
        // mvpView must be set before bindPresenter, because each new presenter is linked to it.
        // The bind calls must also finish before onCreateView reads dpLayoutId, isChildScreen and
        // isBlackFont.
        mvpView = thisView();
        bindPresenter(this);
        bindLayout(this);
        bindChild(this);
        bindStatus(this);
    }

    /**
     * 启动
     */
    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering an object twice, so registration is paired with the
        // unregister in onStop. The empty NullEvent subscriber gives this class the subscriber
        // method that EventBus requires.
        EventBus.getDefault().register(this);//订阅新消息
    }

    /**
     * 暂停
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);//关闭了订阅了消息
    }

    /**
     * onDestroy 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open soft keyboard when the screen is destroyed.
        hideSoftInput();
    }

    /**
     * 系统已经处理过了 返回键 如果需要自己处理 需要添加 @Override public void onBack() ｛｝
     */
    @Override
    public void onBack() {
        // Pops this screen by default, and onBackPressedSupport calls this before it inspects the
        // fragment list.
        pop();
    }

    @Override
    public boolean onBackPressedSupport() {
        // The last entry of the activity's fragment list is taken as the top. If that is Glide's
        // request-manager fragment, the entry below it is checked instead. For example, with [A,
        // B, glideFragment] and this being B, the press is consumed. Either way the result is true
        // when this screen is on top, and otherwise super decides. The list must hold at least one
        // entry, and two when Glide's fragment is last.
        onBack();
        List<Fragment> fragmentList = _dpActivity.getSupportFragmentManager().getFragments();
        Lag.i("onBack:" + fragmentList.get(fragmentList.size() - 1).getClass().getName());
        if (fragmentList.get(fragmentList.size() - 1).getClass().getName().equals("com.bumptech.glide.manager.SupportRequestManagerFragment") &&
                fragmentList.get(fragmentList.size() - 2) == this) {
            return true;
        } else if (fragmentList.get(fragmentList.size() - 1) == this) {
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * onCreateView 视图的绑定
     */
    protected View superView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //将自己的View添加到基础布局的内容区中
        superView = inflater.inflate(R.layout.base_fragment, container, false);
        // The layout id comes from @DpLayout through bindLayout.
        View dpLayout = inflater.inflate(dpLayoutId, container, false);
        RelativeLayout relativeLayout = superView.findViewById(R.id.content);
        // The subclass view becomes a child of the base layout's content RelativeLayout, so it
        // sits inside superView.
        relativeLayout.addView(dpLayout);
        windowBefore = superView.findViewById(R.id.windowBefore);

        //屏幕初始化
        initView();
        //如果是子屏幕不配置
        if (!isChildScreen) {
            // Child screens skip this so the parent's status bar setting stays in place.
            ImmersionBar.with(this).statusBarDarkFont(isBlackFont, 0.2f).init();
        }
        //是否滑动 如果滑动 则设置滑动参数
        if (isSwipe()) {
            // The swipe-back wrapper becomes the fragment's root view in place of superView.
            return attachToSwipeBack(superView);
        } else {
            return superView;
        }
    }

    /**
     * 子类需要初始化的地方
     */
    protected abstract void initView();

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the screen is shown again, the status bar font is reapplied, since another screen
        // may have changed it, and then the showScreen hook runs. When it is hidden, only
        // hideScreen runs.
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideScreen();
        } else {
            if (!isChildScreen) {
                ImmersionBar.with(this).statusBarDarkFont(isBlackFont, 0.2f).init();
            }
            showScreen();
        }
    }

    /**
     * 从资源获取 Bitmap
     */
    @Override
    public Bitmap bit(int id) {
        // requireNonNull throws NullPointerException if the resource yields no drawable, and the
        // cast throws ClassCastException for drawables that are not BitmapDrawable, such as vector
        // or shape drawables.
        return ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), id, _dpActivity.getTheme()))).getBitmap();
    }

    /**
     * 获取语言字符
     */
    @Override
    public String lang(int id) {
        // getResources needs the fragment to be attached to an activity.
        return getResources().getString(id);
    }

    /**
     * 获取颜色
     */
    @Override
    public int color(int id) {
        // Resolves the color through the host activity, so _dpActivity must already be set by
        // onAttach.
        return ContextCompat.getColor(_dpActivity, id);
    }

    /**
     * createView 视图
     */
    @Override
    public View createView(int id) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with a null root means the layout params of the root element are not applied
        // until the view is added to a parent.
        return layoutInflater.inflate(id, null);
    }

    /**
     * showInput 打开软键盘
     */
    @Override
    public void showInput(View editText) {
        showSoftInput(editText);
    }

    /**
     * hideInput 关闭键盘
     */
    @Override
    public void hideInput() {
        hideSoftInput();
    }

    /**
     * 根据 screenOpenAnim 构造默认的过渡效果
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // The library calls this to get the transition for this screen, and the choice depends on
        // screenOpenAnim, which subclasses can override.
        SCREEN screen = screenOpenAnim();
        if (screen == SCREEN.Vertical) {
            return new DefaultVerticalAnimator();
        } else if (screen == SCREEN.Horizontal) {
            return new DefaultHorizontalAnimator();
        } else {
            return new DefaultNoAnimator();
        }

    }

    @Override
    public SCREEN screenOpenAnim() {
        // Screens slide vertically unless they override this.
        return SCREEN.Vertical;
    }

    /**
     * 设置屏幕是否竖屏
     */
    @Override
    public void setScreenVertical(boolean v) {
        // A new orientation is requested only when the current request differs, so calling this
        // repeatedly with the same value does nothing further.
        if (v) {
            if (_dpActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//竖屏
                _dpActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (_dpActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏
                _dpActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    @Deprecated
    public boolean screenVertical() {
        // Returns true for every screen.
        return true;
    }

    /**
     * 打开新屏幕 最后一个可以传 baseData；300ms 内重复操作或与栈顶屏幕相同则不打开
     */
    @Override
    public void open(IBaseScreen bScreen) {
        {
            // The top fragment must be a BaseScreen, otherwise this cast throws
            // ClassCastException.
            BaseScreen baseScreen = (BaseScreen) getTopFragment();
            Lag.i("当前界面:" + baseScreen.getClass().getName() + " 正打开的界面:" + bScreen.getClass().getName());
            // The 300 ms guard: with clickTime 1000, a call at 1250 is rejected (250 ≤ 300), and
            // one at 1301 proceeds. clickTime changes only when an action goes ahead, so rejected
            // calls do not extend the window. clickTime belongs to each screen, so calls made on
            // different screens do not block each other.
            if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
            } else if (!baseScreen.getClass().getName().equals(bScreen.getClass().getName())) {
                clickTime = System.currentTimeMillis();
                start(bScreen);
                Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
            } else {
                Lag.i("尝试打开新的界面相同，不同意打开 时间:" + CountDownTimeTextUtil.nowTime());
            }
        }
    }

    @Override
    public void open(IBaseScreen bScreen, BaseData baseData) {
        {
            BaseScreen baseScreen = (BaseScreen) getTopFragment();
            Lag.i("当前界面:" + baseScreen.getClass().getName() + " 正打开的界面:" + bScreen.getClass().getName());
            if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
            } else if (!baseScreen.getClass().getName().equals(bScreen.getClass().getName())) {
                clickTime = System.currentTimeMillis();
                BaseScreen baseScreen2 = (BaseScreen) bScreen;
                // The data is set on the target before start, so it is already in place when the
                // new screen attaches and builds its view.
                baseScreen2.baseData = baseData;
                start(bScreen);
                Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
            } else {
                Lag.i("尝试打开新的界面相同，不同意打开 时间:" + CountDownTimeTextUtil.nowTime());
            }
        }
    }

    /**
     * 通过类打开 open(XXX.class);
     */
    @SuppressWarnings("unchecked")
    @Override
    public void open(Class aClass) {
        try {
            // Classes that are not BaseScreen subclasses are ignored without any log. Accepted
            // classes need a public no-argument constructor.
            if (BaseScreen.class.isAssignableFrom(aClass)) {
                BaseScreen baseScreen = (BaseScreen) getTopFragment();
                // The instance is created before the guard, so it is built even when the open is
                // then refused.
                BaseScreen baseScreen1 = (BaseScreen) aClass.newInstance();
                Lag.i("当前界面:" + baseScreen1.getClass().getName() + " 正打开的界面:" + aClass.getName());
                if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                    Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else if (!baseScreen.getClass().getName().equals(aClass.getName())) {
                    clickTime = System.currentTimeMillis();
                    start(baseScreen1);
                    Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else {
                    Lag.i("尝试打开新的界面相同，不同意打开 时间:" + CountDownTimeTextUtil.nowTime());
                }
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void open(Class aClass, BaseData baseData) {
        try {
            if (BaseScreen.class.isAssignableFrom(aClass)) {
                BaseScreen baseScreen = (BaseScreen) getTopFragment();
                BaseScreen baseScreen1 = (BaseScreen) aClass.newInstance();
                // The data is attached before the guard, but it only reaches the screen stack if
                // start runs.
                baseScreen1.baseData = baseData;
                Lag.i("当前界面:" + baseScreen1.getClass().getName() + " 正打开的界面:" + aClass.getName());
                if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                    Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else if (!baseScreen.getClass().getName().equals(aClass.getName())) {
                    clickTime = System.currentTimeMillis();
                    start(baseScreen1);
                    Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else {
                    Lag.i("尝试打开新的界面相同，不同意打开 时间:" + CountDownTimeTextUtil.nowTime());
                }
            }

        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 不检查栈顶屏幕是否相同，直接打开
     */
    @Override
    public void doubleOpen(IBaseScreen bScreen) {
        // Unlike open, there is no top-screen comparison, so the same screen class can be stacked
        // repeatedly; only the 300 ms guard applies.
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            start(bScreen);
            Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @Override
    public void doubleOpen(IBaseScreen bScreen, BaseData baseData) {
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            BaseScreen baseScreen2 = (BaseScreen) bScreen;
            baseScreen2.baseData = baseData;
            start(bScreen);
            Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doubleOpen(Class aClass) {
        try {
            if (BaseScreen.class.isAssignableFrom(aClass)) {
                // Created before the guard, as in open(Class), and discarded if the guard refuses.
                BaseScreen baseScreen = (BaseScreen) aClass.newInstance();
                Lag.i("当前界面:" + baseScreen.getClass().getName() + " 正打开的界面:" + aClass.getName());
                if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                    Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else {
                    clickTime = System.currentTimeMillis();
                    start(baseScreen);
                    Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
                }
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doubleOpen(Class aClass, BaseData baseData) {
        try {
            if (BaseScreen.class.isAssignableFrom(aClass)) {
                BaseScreen baseScreen1 = (BaseScreen) aClass.newInstance();
                baseScreen1.baseData = baseData;
                Lag.i("当前界面:" + baseScreen1.getClass().getName() + " 正打开的界面:" + aClass.getName());
                if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                    Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else {
                    clickTime = System.currentTimeMillis();
                    start(baseScreen1);
                    Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
                }
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Closing shares clickTime with opening, so a close within 300 ms of an open on this
        // screen is refused, and the reverse also holds.
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意关闭界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            pop();
            Lag.i("尝试关闭界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @Override
    public void closeEx() {
        // Pops at once, without the guard and without updating clickTime.
        pop();
    }

    /**
     * 上次打开或关闭界面的时间，用于防止过快的重复操作
     */
    private long clickTime = 0;

    @Override
    public void openAndClose(IBaseScreen aClass) {
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            // Passes this screen's own baseData to the new screen, so the data this screen was
            // opened with carries forward.
            BaseScreen baseScreen2 = (BaseScreen) aClass;
            baseScreen2.baseData = baseData;
            // startWithPop starts the new screen and removes this one from the stack.
            startWithPop(aClass);
            Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @Override
    public void openAndClose(IBaseScreen aClass, BaseData baseData) {
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            BaseScreen baseScreen2 = (BaseScreen) aClass;
            baseScreen2.baseData = baseData;
            startWithPop(aClass);
            Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void openAndClose(Class aClass) {
        try {
            if (BaseScreen.class.isAssignableFrom(aClass)) {
                // Created before the guard, so an instance is built even when the guard refuses
                // it.
                BaseScreen baseScreen = (BaseScreen) aClass.newInstance();
                Lag.i("当前界面:" + baseScreen.getClass().getName() + " 正打开的界面:" + aClass.getName());
                if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                    Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else {
                    clickTime = System.currentTimeMillis();
                    startWithPop(baseScreen);
                    Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
                }
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void openAndClose(Class aClass, BaseData baseData) {
        try {
            if (BaseScreen.class.isAssignableFrom(aClass)) {
                BaseScreen baseScreen1 = (BaseScreen) aClass.newInstance();
                baseScreen1.baseData = baseData;
                Lag.i("当前界面:" + baseScreen1.getClass().getName() + " 正打开的界面:" + aClass.getName());
                if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                    Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
                } else {
                    clickTime = System.currentTimeMillis();
                    startWithPop(baseScreen1);
                    Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
                }
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开新屏幕并关闭到指定的屏幕
     */
    @Override
    public void openAndCloseTo(IBaseScreen bScreen, Class<?> popToClass, boolean includeTargetFragment) {
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            // startWithPopTo starts the new screen and pops back to the popToClass screen.
            // includeTargetFragment decides whether that screen is removed too.
            startWithPopTo(bScreen, popToClass, includeTargetFragment);
            Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @Override
    public void openAndCloseTo(IBaseScreen bScreen, Class<?> popToClass, boolean includeTargetFragment, BaseData baseData) {
        if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
        } else {
            clickTime = System.currentTimeMillis();
            BaseScreen baseScreen2 = (BaseScreen) bScreen;
            baseScreen2.baseData = baseData;
            startWithPopTo(bScreen, popToClass, includeTargetFragment);
            Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
        }
    }

    @Override
    public void openAndCloseTo(Class aClass, Class<?> popToClass, boolean includeTargetFragment) {
        try {
            if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
            } else {
                clickTime = System.currentTimeMillis();
                // Here the instance is created only after the guard passes. There is no
                // isAssignableFrom check, so a class that is not a BaseScreen fails at this cast.
                BaseScreen baseScreen1 = (BaseScreen) aClass.newInstance();
                startWithPopTo(baseScreen1, popToClass, includeTargetFragment);
                Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void openAndCloseTo(Class aClass, Class<?> popToClass, boolean includeTargetFragment, BaseData baseData) {
        try {
            if (clickTime != 0 && System.currentTimeMillis() - clickTime <= 300) {
                Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
            } else {
                clickTime = System.currentTimeMillis();
                BaseScreen baseScreen1 = (BaseScreen) aClass.newInstance();
                baseScreen1.baseData = baseData;
                startWithPopTo(baseScreen1, popToClass, includeTargetFragment);
                Lag.i("尝试打开新的界面 时间:" + CountDownTimeTextUtil.nowTime());
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕控制器
     */
    @Override
    public FragmentManager fragmentManager() {
        // Returns this fragment's child manager, not the activity's.
        return getChildFragmentManager();
    }

    /**
     * 状态栏 isBlackFont 是否黑色字体
     */
    @Override
    public void setStatusBarBlackFont(boolean isBlackFont) {
        this.isBlackFont = isBlackFont;
        // Storing the flag lets onHiddenChanged reapply the same font when this screen is shown
        // again.
        ImmersionBar.with(this).statusBarDarkFont(isBlackFont, 0.2f).init();
    }

    /**
     * 权限申请
     */
    @Override
    public void initPermissions(final PermissionListener permissionListener, String... permissions) {
        // RxPermissions' request emits a single Boolean that is true only when every listed
        // permission is granted, and that value goes to the listener. Errors are swallowed, so on
        // an error the listener is never called.
        RxPermissions rxPermissions = new RxPermissions(_dpActivity);
        rxPermissions.request(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean granted) {
                permissionListener.has(granted);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    //api级别稍微高点要加权限才行
    @Override
    public void createToucher(View view) {
        //赋值WindowManager&LayoutParam.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The view is placed through the system WindowManager, above the app's own windows.
        WindowManager windowManager = (WindowManager) _dpActivity.getSystemService(Context.WINDOW_SERVICE);
        //设置type.系统提示型窗口，一般都在应用程序窗口之上.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the overlay type is used; older versions get TYPE_PHONE. Both need
            // the overlay permission.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置效果为背景透明.
        params.format = PixelFormat.RGBA_8888;
        //设置flags.不可聚焦、不接收触摸事件.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //设置窗口初始停靠位置.
        params.gravity = Gravity.START | Gravity.TOP;
        //设置悬浮窗口长宽数据.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full-screen in both directions, anchored at the top start corner.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The view must not already have a parent, and the same instance must later be passed to
        // removeToucher.
        windowManager.addView(view, params);
    }


    @Override
    public void removeToucher(View view) {
        WindowManager windowManager = (WindowManager) _dpActivity.getSystemService(Context.WINDOW_SERVICE);
        // Removes only a view previously added through createToucher with this WindowManager.
        windowManager.removeView(view);
    }

    @Override
    public void addFloatWindow(View view) {
        // The view goes into the activity's content FrameLayout, so it overlays every screen in
        // this activity, not just this fragment.
        FrameLayout content = super._mActivity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        // This tag is what removeAllFloatWindow matches; views added to the content frame any
        // other way are left alone.
        view.setTag("floatView");
        content.addView(view);
    }

    @Override
    public void removeFloatWindow(View view) {
        FrameLayout content = super._mActivity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        content.removeView(view);
    }

    @Override
    public int removeAllFloatWindow() {
        FrameLayout content = super._mActivity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        int count = 0;
        // After a removal the later children shift left, so i is stepped back to recheck the same
        // index. For example, with [a, f1, f2, b], removing f1 at 1 moves f2 to 1, which is then
        // removed too, and the count is 2.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getTag() != null && content.getChildAt(i).getTag().equals("floatView")) {
                content.removeViewAt(i);
                i--;
                count++;
            }
        }
        // Returns how many tagged views were removed, or 0 when there were none.
        return count;
    }

    @Override
    public void setLang(IBaseScreen baseScreen, int type) {
        // Stores the new language type, then relaunches the app through the host activity so the
        // screens are rebuilt with it.
        MultiLanguageUtil.getInstance().updateLanguage(type);
        restartApp(_dpActivity);
    }

    @Override
    public void restartApp(Context context) {
        // Without a PackageManager the error is logged and nothing happens.
        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            Lag.e("null == packageManager");
            return;
        }
        // The launch intent is looked up for this app's package. If it has none, nothing is
        // started.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (null != launchIntent) {
            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above the launch activity if an
            // instance of it is already in the task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }
    }

    @Override
    public int getLang() {
        // Reads the language type currently stored by MultiLanguageUtil.
        return MultiLanguageUtil.getInstance().getLanguageType();
    }

    /**
     * UI多线程的运行
     */
    @Override
    public void runUi(RunUi runUi) {
        // The slot is an AtomicReference and sendMessage can be called from any thread, so worker
        // threads can post here. The task runs later on the handler's thread.
        this.runUi.set(runUi);
        Message message = new Message();
        message.what = BaseScreenUiUpdate;
        mHandlerUi.sendMessage(message);
    }

    @Override
    public DpWorkCore getDpActivity() {
        return _dpActivity;
    }

    /**
     * MVP的实现
     */
    @SuppressWarnings("unchecked")
    protected <T extends MvpView> T thisView() {
        // Unchecked cast: the caller's expected view type must be one this screen actually
        // implements, or a ClassCastException appears where the result is used.
        return (T) this;
    }

    /**
     * Hook called from onHiddenChanged when the screen becomes visible again, after the status bar
     * is reapplied.
     */
    @Override
    public void showScreen() {

    }

    /**
     * 空订阅，保证 EventBus 注册时不报错
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NullEvent nullEvent) {

    }

    /**
     * Hook called from onHiddenChanged when the screen is hidden.
     */
    @Override
    public void hideScreen() {

    }

    /**
     * dialog 对话框和等待条
     */
    @Override
    public void showDia(String friendly) {
        // Calls are counted so nested users share one dialog: only the first creates it, and later
        // calls just change its title. For example, showDia("a") then showDia("b") leaves one
        // dialog titled "b" and a count of 2.
        if (showCount == 0) {
            // getActivity() is used here, so the fragment must be attached.
            loadingDialog = DialogMaker.showCommenWaitDialog(getActivity(), friendly, null, false, "");
        } else {
            if (loadingDialog != null) {
                loadingDialog.setTitle(friendly);
            }
        }
        showCount++;
    }

    /**
     * Created by the first showDia and dismissed by the disDia that brings the count from 1 to 0.
     */
    private Dialog loadingDialog;
    /**
     * Number of showDia calls not yet matched by disDia.
     */
    private int showCount = 0;

    /**
     * Continuing the showDia example, the first disDia only lowers the count from 2 to 1 and the
     * dialog stays. The second dismisses it and leaves 0.
     */
    @Override
    public void disDia() {
        // The dialog is dismissed only when the count drops from 1 to 0, and it stops there.
        if (showCount == 1) {
            loadingDialog.dismiss();
        }
        if (showCount > 0) {
            showCount--;
        }
    }
}
