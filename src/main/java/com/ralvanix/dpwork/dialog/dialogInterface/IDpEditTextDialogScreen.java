package com.ralvanix.dpwork.dialog.dialogInterface;

import android.content.Context;

import com.ralvanix.dpwork.dialog.DpEditTextDialogScreen;

/**
 * Each setter returns DpEditTextDialogScreen so calls can be chained. The size arguments are named
 * in dp, and colors are plain ints. addButton overloads differ by visibility and listener type.
 */
public interface IDpEditTextDialogScreen {
    public DpEditTextDialogScreen setTitleStyle(int sizeDp, int color);
    public DpEditTextDialogScreen setHintStyle(int color);
    public DpEditTextDialogScreen setContentStyle(int sizeDp, int color);
    public DpEditTextDialogScreen setTitle(String title);
    public DpEditTextDialogScreen setContent(String content);
    public DpEditTextDialogScreen setHint(String hint);
    public DpEditTextDialogScreen addButton(Context context, String title, DpEditTextDialogScreen.ButtonClickListener onClickListener);
    public DpEditTextDialogScreen addButton(Context context, String title, DpEditTextDialogScreen.ButtonListener onClickListener);
    public DpEditTextDialogScreen addButton(Context context, String title, int visibility, DpEditTextDialogScreen.ButtonClickListener onClickListener);
    public DpEditTextDialogScreen addButton(Context context, String title, int visibility, DpEditTextDialogScreen.ButtonListener onClickListener);
}
