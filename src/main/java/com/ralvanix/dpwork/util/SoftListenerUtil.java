/*
 * Measures the soft keyboard height as the distance from the bottom of the window's visible frame
 * to the bottom of the root view, and recalculates it on every global layout of a given view.
 * viewHeight applies that height to a spacer view, while listener hands it to a callback. Both
 * return the registered listener, which the caller needs in order to remove it.
 */
package com.ralvanix.dpwork.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 功能：虚拟软键及监听高度
 */
public class SoftListenerUtil {

    /**
     * 焦点监听虚拟软键高度
     * */
    public static ViewTreeObserver.OnGlobalLayoutListener viewHeight(Activity activity, View focusListenerView, View virtualHeightView){

        // Example: a root view 2340 pixels tall whose visible frame ends at 1500 gives a height of
        // 840.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =  () -> {
            Rect r = new Rect();
            //获取当前界面可视部分
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个整数
            int heightDifference = screenHeight - r.bottom;
            // The cast requires virtualHeightView to sit in a RelativeLayout; other parents'
            // params throw ClassCastException inside the layout callback.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) virtualHeightView.getLayoutParams();
            layoutParams.height = heightDifference;
            virtualHeightView.setLayoutParams(layoutParams);
            Lag.i("软键盘高度:"+heightDifference+"\u00a0"+" 屏幕高度" + screenHeight+"\u00a0"+" 可视区域高度：" + r.bottom);
        };
        focusListenerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        return onGlobalLayoutListener;
    }

    /**
     * 监听虚拟软键高度
     * */
    public interface SoftHeight{
        /**
         * Receives the difference in pixels, computed the same way as in viewHeight.
         */
        void listen(int height);
    }

    /**
     * 焦点监听虚拟软键高度
     * */
    public static ViewTreeObserver.OnGlobalLayoutListener listener(Activity activity,View focusListenerView,SoftHeight softHeight){
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =  () -> {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
            // Reported on every layout pass, even when unchanged, so the callback can receive the
            // same value repeatedly.
            int heightDifference = screenHeight - r.bottom;
            softHeight.listen(heightDifference);
        };
        focusListenerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        return onGlobalLayoutListener;
    }
}
