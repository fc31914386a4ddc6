/*
 * Keeps the open DialogScreen instances in a static list, in the order they registered. A dialog
 * registers from onCreateView, which plays its overlay show animation, and removes itself in
 * onDestroy. Closing goes through cancellation, which hides, then dismisses, then calls back.
 * dialogOpenTime is shared with DialogScreen, which uses it to debounce opening and closing.
 */
package com.ralvanix.dpwork.dialog;

import com.ralvanix.dpwork.util.Lag;
import com.github.florent37.viewanimator.AnimationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗管理类
 */
public final class DialogManger {
    /**
     * Singleton created only by init; every other static method reads it, so init must run before
     * any dialog registers.
     */
    private static DialogManger dialogManger;
    private List<DialogScreen> dialogScreens;
    /**
     * Last time, in milliseconds, that a guarded open or close went ahead; 0 means none yet, and
     * DialogScreen refuses a new one within 300 ms of it.
     */
    public static long dialogOpenTime = 0;

    public static void init() {
        dialogManger = new DialogManger();
        dialogManger.dialogScreens = new ArrayList<>();
    }

    /**
     * Appends the dialog and plays the show animation on the newest entry, which is the dialog
     * just added.
     */
    public static void registered(DialogScreen dialogScreen) {
        dialogManger.dialogScreens.add(dialogScreen);
        showAnim();
    }

    /**
     * Membership is checked by identity (==), not equals. cancellation does not take the dialog
     * out of the list; that happens in remove once the dismissed dialog is destroyed.
     */
    public static void cancellation(DialogScreen dialogScreen, AnimationListener.Stop stop) {
        boolean is = false;
        for (int i = 0; i < dialogManger.dialogScreens.size(); i++) {
            if (dialogManger.dialogScreens.get(i) == dialogScreen) {
                is = true;
            }
        }
        if (is) {
            // Dismiss waits for the hide animation to end, and stop runs only after dismiss, so
            // callers can chain a follow-up such as opening the next dialog.
            hideAnim(dialogScreen, () -> {
                dialogScreen.dismiss();
                if (stop != null) {
                    stop.onStop();
                }
            });
        } else {
            // When the dialog is not registered, neither dismiss nor stop runs.
            Lag.i("弹窗不存在" + dialogScreen.getClass().getName());
        }
    }

    public static boolean isTopDialogScreen() {
        // True when exactly one dialog is registered, meaning a dialog that has just registered
        // has nothing beneath it.
        return dialogManger.dialogScreens.size() == 1;
    }

    public static DialogScreen getLastDialogScreen() {
        // Returns the second-to-last entry, the dialog beneath the newest one; for [A, B] it
        // returns A. It needs at least two entries.
        return dialogManger.dialogScreens.get(dialogManger.dialogScreens.size() - 2);
    }

    public static void remove(DialogScreen dialogScreen) {
        dialogManger.dialogScreens.remove(dialogScreen);
        Lag.i("弹窗删除" + dialogScreen.getClass().getName());
    }

    private static void showAnim() {
        dialogManger.dialogScreens.get(dialogManger.dialogScreens.size() - 1).showAnimView();
    }

    private static void hideAnim(DialogScreen dialogScreen, AnimationListener.Stop stop) {
        dialogScreen.hideAnimView(stop);
    }
}
