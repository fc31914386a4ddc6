/*
 * Defines the shared contract for dialog screens: opening through a FragmentManager, and closing
 * with or without an animation stop callback. It also covers back and listener-removal hooks,
 * running code on the UI thread, string and color lookups, and show and hide animation state.
 */
package com.ralvanix.dpwork.dialog.dialogInterface;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ralvanix.dpwork.dialog.DialogScreen;
import com.ralvanix.dpwork.itface.RunUi;
import com.github.florent37.viewanimator.AnimationListener;

public interface IDialogScreen {
    void runUi(RunUi runUi);

    boolean slidingAnim();

    DialogScreen open(FragmentManager fragmentManager);
    DialogScreen opes(IDialogScreen dpInterface,FragmentManager fragmentManager);

    /***
     * 获取当前界面的Activity
     */
    Activity getActivityContext();
    /***
     * 关闭Dialog
     */
    void close();
    void closeEx();
    /**
     * These overloads take an AnimationListener.Stop for code that runs once closing stops.
     */
    void close(AnimationListener.Stop stop);
    void closeEx(AnimationListener.Stop stop);
    void onBack();
    void onDelListener();
    String lang(int strId);
    boolean blurAnim();

    int color(Context context, int colorId);

    FragmentManager fragmentManager();

    void animShowGone();

    void hideAnimView(AnimationListener.Stop stop);

    int isAnimShow();

    void showAnimView();
}
