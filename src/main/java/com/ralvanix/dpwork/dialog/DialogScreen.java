/*
 * Base class for full-screen dialog fragments, configured by class annotations. onAttach reads the
 * presenter, layout, animation and blur settings, and onCreateView inflates the shared frame, adds
 * the @DpLayout content, calls initView and registers with DialogManger, which starts the overlay
 * show animation. onViewCreated plays the entry animation, and onStart sizes the window, hooks up
 * back-key and dismiss handling and registers with EventBus until onStop. Closing runs through
 * DialogManger.cancellation into hideAnimView and then dismiss, and onDestroy unregisters. open
 * and close share DialogManger.dialogOpenTime so that calls closer than 300 ms apart are refused.
 */
package com.ralvanix.dpwork.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.annotation.DpBlur;
import com.ralvanix.dpwork.annotation.DpIPresenter;
import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.annotation.DpNullAnim;
import com.ralvanix.dpwork.annotation.DpSlidingAnim;
import com.ralvanix.dpwork.data.BaseData;
import com.ralvanix.dpwork.dialog.dialogInterface.IDialogScreen;
import com.ralvanix.dpwork.event.NullEvent;
import com.ralvanix.dpwork.itface.RunUi;
import com.ralvanix.dpwork.mvp.IMvp.MvpPresenter;
import com.ralvanix.dpwork.mvp.IMvp.MvpView;
import com.ralvanix.dpwork.util.BitmapUtil;
import com.ralvanix.dpwork.util.CountDownTimeTextUtil;
import com.ralvanix.dpwork.util.DisplayUtil;
import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.dpwork.util.NavigationBarUtil;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于弹窗界面基础类,继承这个类
 */
public abstract class DialogScreen
        extends DialogFragment
        implements IDialogScreen, MvpView {
    /**
     * Set only by prepare(cls, data); null when prepared without data or when prepare fell back to
     * the empty dialog.
     */
    protected BaseData baseData;

    protected View superView;
    protected LinearLayout baseView;
    protected View windowBefore;
    protected ImageView backBlurBg;
    /**
     * The three flags are set in onAttach from class annotations and are only ever switched to
     * true.
     */
    protected boolean isBlur = false;
    protected boolean isSlidingAnim = false;
    protected boolean isNullAnim = false;
    protected int dpLayoutId;

    /**
     * The running windowBefore animation, cancelled before a new show or hide starts so the two
     * never run at once on the overlay.
     */
    private ViewAnimator viewAnimator;

    protected MvpView mvpView;
    protected MvpPresenter mvpPresenter;
    /**
     * Set in onAttach by casting the attach context to Activity; null before attach.
     */
    private Activity activityContext;

    @Override
    public Activity getActivityContext() {
        return activityContext;
    }

    /**
     * The empty dialog prepare falls back to: public and static, so the fragment manager can show
     * it, and without @DpLayout, so its content stays empty.
     */
    public static class NullDialogScreen extends DialogScreen {
        @Override
        protected void initView() {

        }
    }

    /**
     * Needs an accessible no-arg constructor; on failure an empty NullDialogScreen is returned, so
     * the result is never null.
     */
    public static DialogScreen prepare(Class cls) {
        try {
            // Only the checked reflection exceptions fall back; an unchecked exception thrown from
            // the constructor, or a class that is not a DialogScreen, still propagates.
            return (DialogScreen) cls.newInstance();
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
            Lag.e("打开窗口出现异常，转换打开无数据窗口");
            return new NullDialogScreen();
        }
    }

    public static DialogScreen prepare(Class cls, BaseData data) {
        try {
            DialogScreen dialogScreen = (DialogScreen) cls.newInstance();
            // The fallback dialog below gets no data, so baseData stays null there.
            dialogScreen.baseData = data;
            return dialogScreen;
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
            Lag.e("打开窗口出现异常，转换打开无数据窗口");
            return new NullDialogScreen();
        }
    }

    /**
     * EventBus 空事件订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NullEvent event) {
    }

    /**
     * 创建视图时执行这个方法
     */
    protected abstract void initView();

    /**
     * 请在这个方法内写返回事件
     */
    @Override
    public void onBack() {
    }

    /**
     * 弹窗关闭或按下返回键时执行这个方法
     */
    @Override
    public void onDelListener() {

    }

    @Override
    public void onAttach(Context context) {
        // The bind steps must run before onCreateView and onStart, which read dpLayoutId,
        // isSlidingAnim, isNullAnim and isBlur.
        super.onAttach(context);
        activityContext = (Activity) context;
        bindPresenter(this);
        bindLayout(this);
        bindSlidingAnim(this);
        bindNullAnim(this);
        bindBlur(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the dialog to exist, which holds while the fragment shows as a dialog; the
        // style sets the window's enter and exit animations.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.FragmentDialogSlidingAnimation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sc is used as [width, height]. With sliding, the content starts one screen height below,
        // for example 2340 px down when sc[1] is 2340, and rises to 0 over 300 ms; otherwise it
        // grows from 80% to full size.
        int[] sc = DisplayUtil.getScreenSize(Objects.requireNonNull(getContext()));

        //back blur
        if (blurAnim()) {
            ViewAnimator.animate(backBlurBg)
                    .alpha(0, 1)
                    .interpolator(new DecelerateInterpolator())
                    .duration(300)
                    .start();
        }
        //base view
        if (slidingAnim()) {
            ViewAnimator.animate(baseView)
                    .alpha(0, 1)
                    .translationY(sc[1], 0)
                    .interpolator(new DecelerateInterpolator())
                    .duration(300)
                    .start();
        } else {
            ViewAnimator.animate(baseView)
                    .alpha(0, 1)
                    .scale(0.8f, 1f)
                    .interpolator(new DecelerateInterpolator())
                    .duration(300)
                    .start();
        }
    }

    /**
     * 绑定Presenter类
     */
    public void bindPresenter(Object object) {
        // getFields returns only public fields, inherited ones included, so @DpIPresenter has to
        // sit on a public field. The presenter class named by the annotation is created with its
        // no-arg constructor; on failure the trace is printed and the field keeps its value.
        for (Field field : object.getClass().getFields()) {
            DpIPresenter dpIPresenter;
            if ((dpIPresenter = field.getAnnotation(DpIPresenter.class)) != null) {
                try {
                    field.setAccessible(true);
                    mvpPresenter = (MvpPresenter) dpIPresenter.value().newInstance();
                    mvpPresenter.line(mvpView);
                    field.set(this, mvpPresenter);
                } catch (IllegalAccessException | Fragment.InstantiationException | java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 绑定界面
     */
    public void bindLayout(Object object) {
        // getDeclaredAnnotations sees only annotations written directly on the concrete class, so
        // a @DpLayout on a superclass is not picked up; the same holds for the blur and animation
        // annotations below.
        for (Annotation t : object.getClass().getDeclaredAnnotations()) {
            if (t instanceof DpLayout) {
                dpLayoutId = ((DpLayout) t).value();
            }
        }
    }

    /**
     * 绑定背景模糊
     */
    public void bindBlur(Object object) {
        for (Annotation t : object.getClass().getDeclaredAnnotations()) {
            if (t instanceof DpBlur) {
                isBlur = true;
            }
        }
    }

    /**
     * 绑定滑动动画
     */
    public void bindSlidingAnim(Object object) {
        for (Annotation t : object.getClass().getDeclaredAnnotations()) {
            if (t instanceof DpSlidingAnim) {
                isSlidingAnim = true;
            }
        }
    }

    /**
     * 绑定无动画
     */
    public void bindNullAnim(Object object) {
        for (Annotation t : object.getClass().getDeclaredAnnotations()) {
            if (t instanceof DpNullAnim) {
                isNullAnim = true;
            }
        }
    }

    /**
     * 透明状态栏方法
     */
    private void setTranslucentStatus() {
        // From API 21 the content is laid out under a transparent status bar; older versions fall
        // back to the translucent-status window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Objects.requireNonNull(getDialog()).getWindow();
            Objects.requireNonNull(window).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).addFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 判断系统是否开启了全面屏手势（force_fsg_nav_bar）
     */
    private boolean miuiOpenScreenFouces() {
        // Reads a global system setting, defaulting to 0 when absent, so a device without the key
        // counts as not using full-screen gestures.
        return Settings.Global.getInt(getActivityContext().getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop; the empty NullEvent subscriber gives
        // the class a @Subscribe method, without which EventBus rejects register.
        EventBus.getDefault().register(this);

        DisplayMetrics metrics = new DisplayMetrics();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams windowParams = Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes();
        int[] sc = DisplayUtil.getScreenSize(Objects.requireNonNull(getContext()));
        // The difference between the full screen height and the display's reported height is taken
        // as the navigation bar; for example 2400 - 2270 = 130 px.
        int navigationBarHeight = sc[1] - metrics.heightPixels;
        // In portrait the window is pinned to the top and is the full width. Its height is the
        // full screen height when force_fsg_nav_bar is set, and otherwise the screen height minus
        // the navigation bar. The sliding and non-sliding branches set the same sizes and differ
        // only in their log text.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            windowParams.gravity = Gravity.TOP;
            Objects.requireNonNull(getDialog().getWindow()).setAttributes(windowParams);
            if (slidingAnim()) {
                if (miuiOpenScreenFouces()) {
                    Lag.i("小米系统 - 高度：" + sc[1]);
                    getDialog().getWindow().setLayout(sc[0], sc[1]);
                } else {
                    Lag.i("高度：" + (sc[1] - navigationBarHeight));
                    getDialog().getWindow().setLayout(sc[0], sc[1] - navigationBarHeight);
                }
            } else {
                if (miuiOpenScreenFouces()) {
                    Lag.i("小米系统 - 高度：" + sc[1]);
                    getDialog().getWindow().setLayout(sc[0], sc[1]);
                } else {
                    Lag.i("高度存在导航栏：" + (sc[1] - navigationBarHeight));
                    getDialog().getWindow().setLayout(sc[0], sc[1] - (navigationBarHeight));
                }
            }
        }else{
            // In landscape the window takes the whole screen size and the navigation bar is handed
            // to NavigationBarUtil.
            windowParams.gravity = Gravity.START;
            Objects.requireNonNull(getDialog().getWindow()).setAttributes(windowParams);
            getDialog().getWindow().setLayout(sc[0], sc[1]);
            NavigationBarUtil.hideNavigationBar(getDialog().getWindow());
            NavigationBarUtil.clearNotFocusable(getDialog().getWindow());
        }
        //设置背景色为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // onDelListener runs on every dismissal, whatever caused it.
        getDialog().setOnDismissListener(dialog -> {
            onDelListener();
        });
        //禁止点击外部停止窗口
        getDialog().setCancelable(false);
        // Back is consumed here and, with setCancelable(false), never closes the dialog by itself;
        // onBack decides whether to close, and onDelListener runs either way, once a press (on
        // the key's release).
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBack();
                    onDelListener();
                }
                return true;
            }
            return false;
        });
        // Runs last, after gravity, size and background are applied to the same window.
        setTranslucentStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with register in onStart, so the dialog receives events only while it is started.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Message tag for runUi; the handler ignores messages with any other what.
     */
    private static int DialogScreenUiUpdate = 103900;

    /**
     * Holds only the most recent pending task. Two runUi calls before the handler runs leave only
     * the second task: the first message runs it and the second message finds null and returns
     * false.
     */
    private final AtomicReference<RunUi> runUi = new AtomicReference<>();
    /**
     * Created with the constructing thread's Looper, so tasks run on the thread that created the
     * fragment.
     */
    private Handler mHandlerUi = new Handler(msg -> {
        // The slot is emptied before the task runs, so a task stored meanwhile keeps its own
        // message.
        RunUi task = msg.what == DialogScreenUiUpdate ? runUi.getAndSet(null) : null;
        if (task != null) {
            task.run();
            return true;
        }
        return false;
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        superView = inflater.inflate(R.layout.base_dialog_fragment, container);
        backBlurBg = superView.findViewById(R.id.backBlurBg);
        baseView = superView.findViewById(R.id.contentView);
        windowBefore = superView.findViewById(R.id.windowBefore);
        // Inflates the @DpLayout layout into contentView, so dpLayoutId must already be set in
        // onAttach; without @DpLayout (prepare's fallback) contentView stays empty.
        if (dpLayoutId != 0) {
            // Inflating with a null parent drops the root layout_ attributes of the @DpLayout
            // file, so the content gets addView's default layout params.
            baseView.addView(inflater.inflate(dpLayoutId, null));
        }
        initView();
        // Comes after the views are found, because registering immediately calls showAnimView on
        // this newest dialog, which uses windowBefore.
        DialogManger.registered(this);
        Log.i("注册", "" + this);
        // As the only dialog, it blurs a screenshot of the activity; otherwise it blurs the window
        // of the dialog directly beneath it. Either image is shrunk before blurring.
        if (blurAnim()) {
            if (DialogManger.isTopDialogScreen()) {
                Bitmap blurBmp = BitmapUtil.small(BitmapUtil.getScreenShotBmp(getActivityContext()));
                blurBmp = BitmapUtil.blurBitmap(blurBmp, getActivityContext());
                backBlurBg.setImageBitmap(blurBmp);
            } else {
                Bitmap blurBmp = BitmapUtil.small(BitmapUtil.getScreenShotBmp(
                        Objects.requireNonNull(Objects.requireNonNull(DialogManger.getLastDialogScreen().getDialog()).getWindow()), getActivityContext()));
                blurBmp = BitmapUtil.blurBitmap(blurBmp, getActivityContext());
                backBlurBg.setImageBitmap(blurBmp);
            }
        }
        return superView;
    }

    /**
     * True from the start of a show animation until a hide starts; it makes a repeated show or
     * hide a no-op.
     */
    private boolean isShowDialogNum = false;

    /**
     * 用于弹窗界面从别 Dialog 回来时时显示伪界面
     */
    @Override
    public void showAnimView() {
        if (isShowDialogNum) {
            return;
        }
        if (viewAnimator != null) {
            viewAnimator.cancel();
            viewAnimator = null;
        }
        // Resets the overlay to transparent so that the fade starts from 0.
        if (windowBefore.getAlpha() == 1) {
            windowBefore.setAlpha(0);
        }
        // With @DpNullAnim the overlay animates to alpha 0 and stays invisible; otherwise it fades
        // in to fully opaque over 300 ms.
        if (isNullAnim) {
            viewAnimator = ViewAnimator
                    .animate(windowBefore)
                    .alpha(0)
                    .duration(300)
                    .interpolator(new DecelerateInterpolator())
                    .onStart(() -> {
                        windowBefore.setAlpha(0);
                        windowBefore.setVisibility(View.VISIBLE);
                        isShowDialogNum = true;
                    })
                    .start();
        } else {
            viewAnimator = ViewAnimator
                    .animate(windowBefore)
                    .alpha(1f)
                    .duration(300)
                    .interpolator(new DecelerateInterpolator())
                    .onStart(() -> {
                        windowBefore.setAlpha(0);
                        windowBefore.setVisibility(View.VISIBLE);
                        isShowDialogNum = true;
                    })
                    .start();
        }
    }

    @Override
    public void hideAnimView(AnimationListener.Stop stop) {
        if (!isShowDialogNum) {
            return;
        }
        if (viewAnimator != null) {
            viewAnimator.cancel();
            viewAnimator = null;
        }
        // The overlay is made opaque so its fade-out is visible, except with @DpNullAnim, where it
        // stays transparent.
        if (windowBefore.getAlpha() == 0) {
            windowBefore.setAlpha(1);
        }
        if (isNullAnim) {
            windowBefore.setAlpha(0);
        }
        //base view
        int[] sc = DisplayUtil.getScreenSize(Objects.requireNonNull(getContext()));
        //如果需要模糊
        if (blurAnim()) {
            ViewAnimator.animate(backBlurBg)
                    .alpha(1, 0)
                    .interpolator(new DecelerateInterpolator())
                    .duration(200)
                    .start();
        }
        // Sliding content drops by one screen height over 400 ms; otherwise it fades and shrinks
        // to 80% over 200 ms.
        if (slidingAnim()) {
            ViewAnimator.animate(baseView)
                    .alpha(1, 0)
                    .translationY(0, sc[1])
                    .interpolator(new DecelerateInterpolator())
                    .duration(400)
                    .start();
        } else {
            ViewAnimator.animate(baseView)
                    .alpha(1, 0)
                    .scale(1f, 0.8f)
                    .interpolator(new DecelerateInterpolator())
                    .duration(200)
                    .start();
        }
        // stop is tied to this 200 ms overlay fade, not to the content animation. Through
        // cancellation, the dialog dismisses when the overlay finishes, which can be before a 400
        // ms slide ends.
        viewAnimator = ViewAnimator
                .animate(windowBefore)
                .alpha(0)
                .duration(200)
                .interpolator(new DecelerateInterpolator())
                .onStart(() -> isShowDialogNum = false)
                .onStop(() -> {
                    windowBefore.setAlpha(0);
                    windowBefore.setVisibility(View.GONE);
                    if (stop != null) {
                        stop.onStop();
                    }
                })
                .start();
    }

    @Override
    public int isAnimShow() {
        // Returns the overlay's View visibility constant: VISIBLE, INVISIBLE or GONE.
        return windowBefore.getVisibility();
    }

    @Override
    public void animShowGone() {
        // Goes through runUi, so it can be called from any thread.
        runUi(() -> {
            windowBefore.setVisibility(View.GONE);
        });
    }

    @Override
    public String lang(int resId) {
        return getResources().getString(resId);
    }

    @Override
    public int color(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    @Override
    @Deprecated
    public void dismiss() {
        // The fade only starts, because super.dismiss removes the dialog at once instead of
        // waiting for it.
        ViewAnimator.animate(baseView).alpha(1, 0).duration(300).start();
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves DialogManger's list so that later blur lookups and counts no longer see this
        // dialog.
        DialogManger.remove(this);
        if (blurAnim()) {
            backBlurBg.setImageBitmap(null);
        }
    }

    @Override
    public void close() {
        // With dialogOpenTime 1000, a close at 1200 is refused (1000 >= 900), while a close at
        // 1400 goes ahead (1000 >= 1100 is false) and stamps 1400.
        if (DialogManger.dialogOpenTime != 0 && DialogManger.dialogOpenTime >= System.currentTimeMillis() - 300) {
            Lag.i("时间过短不同意关闭界面弹窗 时间:" + CountDownTimeTextUtil.nowTime());
            return;
        }
        Lag.i("尝试关闭界面弹窗 时间:" + CountDownTimeTextUtil.nowTime());
        DialogManger.dialogOpenTime = System.currentTimeMillis();
        DialogManger.cancellation(this, null);
    }

    @Override
    public void close(AnimationListener.Stop stop) {
        if (DialogManger.dialogOpenTime != 0 && DialogManger.dialogOpenTime >= System.currentTimeMillis() - 300) {
            Lag.i("时间过短不同意关闭界面弹窗 时间:" + CountDownTimeTextUtil.nowTime());
            return;
        }
        Lag.i("尝试关闭界面弹窗 时间:" + CountDownTimeTextUtil.nowTime());
        DialogManger.dialogOpenTime = System.currentTimeMillis();
        DialogManger.cancellation(this, stop);
    }

    @Override
    public void closeEx() {
        // Skips the 300 ms check and does not update dialogOpenTime, so it works right after
        // another open or close.
        DialogManger.cancellation(this, null);
    }

    @Override
    public void closeEx(AnimationListener.Stop stop) {
        DialogManger.cancellation(this, stop);
    }

    @Override
    public DialogScreen open(FragmentManager fragmentManager) {
        // A refused open returns this without showing it, so the caller cannot tell it was
        // skipped.
        if (DialogManger.dialogOpenTime != 0 && DialogManger.dialogOpenTime >= System.currentTimeMillis() - 300) {
            Lag.i("时间过短不同意打开新界面 时间:" + CountDownTimeTextUtil.nowTime());
            return this;
        }
        Lag.i("尝试打开新的界面弹窗 时间:" + CountDownTimeTextUtil.nowTime());
        DialogManger.dialogOpenTime = System.currentTimeMillis();
        // setStyle must come before show, because the dialog is built from the style when it is
        // created. Every dialog uses the base class name as its tag.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NobackDialog);
        show(fragmentManager, DialogScreen.class.getName());
        return this;
    }

    @Override
    public DialogScreen opes(IDialogScreen dialogScreen, FragmentManager fragmentManager) {
        // This dialog is shown only from the closing dialog's stop callback, so it never opens if
        // that dialog was not registered. This path skips the 300 ms check but still stamps
        // dialogOpenTime.
        dialogScreen.closeEx(() -> {
            Lag.i("尝试打开新的界面弹窗 时间:" + CountDownTimeTextUtil.nowTime());
            DialogManger.dialogOpenTime = System.currentTimeMillis();
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NobackDialog);
            show(fragmentManager, DialogScreen.class.getName());
        });
        return this;
    }

    @Override
    public FragmentManager fragmentManager() {
        // Returns the child manager, so fragments opened through it are nested in this dialog.
        return getChildFragmentManager();
    }

    @Override
    public boolean slidingAnim() {
        return isSlidingAnim;
    }

    @Override
    public boolean blurAnim() {
        return isBlur;
    }

    @Override
    public void runUi(RunUi runUi) {
        // Stores the task before sending the message, so the handler always finds this task or a
        // later one.
        this.runUi.set(runUi);
        Message message = new Message();
        message.what = DialogScreenUiUpdate;
        mHandlerUi.sendMessage(message);
    }
}
