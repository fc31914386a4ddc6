package com.ralvanix.dpwork.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarUtil {

    /**
     * Hides the navigation bar of the window (immersive: a swipe shows it for a moment).
     */
    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Clears FLAG_NOT_FOCUSABLE, so the window takes focus (and keys) again.
     */
    public static void clearNotFocusable(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
