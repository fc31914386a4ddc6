/*
 * Declares the contract for screens built on the Fragmentation library's ISupportFragment, so each
 * implementor is a supporting fragment that also offers back handling, input, orientation, status
 * bar, dialog, language, permission, UI-thread and floating-window helpers. Navigation comes in
 * the open, openAndClose, openAndCloseTo and doubleOpen families. Each family takes its target
 * either as a Class or as an IBaseScreen instance, some with an optional BaseData payload. Data
 * passes between screens only as BaseData, which is Serializable.
 */
package com.ralvanix.dpwork.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ralvanix.dpwork.data.BaseData;
import com.ralvanix.dpwork.itface.PermissionListener;
import com.ralvanix.dpwork.itface.RunUi;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Extending ISupportFragment means an implementor must also satisfy that library's fragment
 * contract, not only the methods declared here.
 */
public interface IBaseScreen extends ISupportFragment {
    //关闭界面
    void close();

    //关闭自己
    void closeEx();

    //请在这个方法内写返回事件
    void onBack();

    //判断 Fragment 是否能滑动
    boolean isSwipe();

    //隐藏输入法
    void hideInput();

    //显示输入法
    void showInput(View etSearch);

    void showDia(String message);

    void disDia();

    //获得界面方向，返回是横屏还是竖屏
    boolean screenVertical();

    //设置竖屏
    void setScreenVertical(boolean is);

    /**
     * 改变状态栏字体颜色
     *
     * @param isBlack true=>黑色字体，反之则为白色字体
     */
    void setStatusBarBlackFont(boolean isBlack);

    //界面从哪一侧开启
    BaseScreen.SCREEN screenOpenAnim();

    int color(int color);

    Bitmap bit(int id);

    //创建视图
    View createView(int layoutId);

    //创建Fragment的时候调用
    void openAndClose(Class targetFragment);

    //创建Fragment的时候调用
    void open(Class targetFragment);

    //创建Fragment的时候调用
    void openAndCloseTo(Class from, Class<?> to, boolean includeTargetFragment);

    //创建Fragment的时候调用
    void openAndClose(Class targetFragment, BaseData bundle);

    //创建Fragment的时候调用
    void open(Class targetFragment, BaseData bundle);

    //创建Fragment的时候调用
    void openAndCloseTo(Class from, Class<?> to, boolean includeTargetFragment, BaseData bundle);

    //创建Fragment的时候调用
    void openAndClose(IBaseScreen targetFragment);

    //创建Fragment的时候调用
    void open(IBaseScreen targetFragment);

    //创建Fragment的时候调用
    void openAndCloseTo(IBaseScreen from, Class<?> to, boolean includeTargetFragment);

    //创建Fragment的时候调用
    void openAndClose(IBaseScreen targetFragment, BaseData bundle);

    //创建Fragment的时候调用
    void open(IBaseScreen targetFragment, BaseData bundle);

    //创建Fragment的时候调用
    void openAndCloseTo(IBaseScreen from, Class<?> to, boolean includeTargetFragment, BaseData bundle);


    //Fragment被模拟点击
    void doubleOpen(Class targetFragment, BaseData bundle);

    //Fragment被模拟点击
    void doubleOpen(Class targetFragment);

    //Fragment被模拟点击
    void doubleOpen(IBaseScreen targetFragment, BaseData bundle);

    //Fragment被模拟点击
    void doubleOpen(IBaseScreen targetFragment);

    Activity getDpActivity();

    //hide back to home
    void hideScreen();

    //show front hide home
    void showScreen();

    /**
     * permissions is varargs, so a single listener covers one or several permission strings
     * requested in one call.
     */
    void initPermissions(PermissionListener listener, String... permissions);

    FragmentManager fragmentManager();

    void restartApp(Context context);

    void setLang(IBaseScreen screen, int i);

    String lang(int id);

    int getLang();

    void runUi(RunUi runUi);

    void addFloatWindow(View v);

    void removeFloatWindow(View v);

    int removeAllFloatWindow();

    void createToucher(View view);

    void removeToucher(View view);
}
