/*
 * Gives press feedback and tap detection for views, called from an OnTouchListener. On down it
 * sets a pressed background and records the position. On up or cancel it calls OnUp.get if the
 * finger stayed within 10 pixels of that point on both axes, and OnUp.no otherwise. Each get
 * returns false, so the touch is not consumed.
 */
package com.ralvanix.dpwork.util;

import android.view.MotionEvent;
import android.view.View;

import com.ralvanix.dpwork.R;

/**
 * 功能：触摸事件
 */

public class TouchUtil {

    public static TouchUtil newInstance(){
        return new TouchUtil();
    }

    public static TouchUtil newInstance(int DOWN_BG){
        TouchUtil touchUtil;
        touchUtil = new TouchUtil();
        touchUtil.DOWN_BG = DOWN_BG;
        return touchUtil;
    }

    public interface OnUp{
        void get();
        void no();
    }

    public interface OnDown{
        void get();
    }

    /**
     * The pressed flag and start point are static, so every instance and view shares one open
     * touch sequence.
     */
    private static boolean haveTouch = false;
    private static float x;
    private static float y;

    /**
     * Pressed background used unless newInstance(int) supplies another.
     */
    private int DOWN_BG = R.drawable.shape_corner_touch;

    /**
     *
     * @param view 点击的view
     * @param event 手势
     * @param onDown 按下会触发的方法
     * @param onUp 抬起触发的方法
     * @return false
     */
    public boolean get(View view, MotionEvent event, OnDown onDown,OnUp onUp) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundResource(DOWN_BG);
                // onDown fires only on a down while no sequence is open. A further down before an
                // up just moves the start point.
                if (!haveTouch){
                    onDown.get();
                    haveTouch = true;
                }
                x = event.getX();
                y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (haveTouch){
                    // Bounds are exclusive. Down at (100, 200) then up at (109, 195) counts as a
                    // tap, but up at (110, 200) does not. A cancel is judged the same way, so a
                    // cancel near the start point still calls get.
                    if ( event.getX()>x-10 && event.getX()<x+10
                            &&event.getY()>y-10 && event.getY()<y+10)
                        onUp.get();
                    else onUp.no();
                    haveTouch= false;
                }
                break;
        }
        return false;
    }

    /**
     * @param view 点击的view
     * @param event 手势
     * @param onUp 抬起触发的方法
     * @return false
     */
    public boolean get(View view, MotionEvent event,  OnUp onUp) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundResource(DOWN_BG);
                // Same flow as the four-argument get, but with no down callback; a down only opens
                // the sequence and records the start point.
                if (!haveTouch)haveTouch = true;
                x = event.getX();
                y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (haveTouch){
                    if ( event.getX()>x-10 && event.getX()<x+10
                            && event.getY()>y-10 && event.getY()<y+10) onUp.get();
                    else onUp.no();
                    haveTouch= false;
                }
                break;
        }
        return false;
    }
}
