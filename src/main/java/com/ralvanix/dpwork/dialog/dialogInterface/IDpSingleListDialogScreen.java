package com.ralvanix.dpwork.dialog.dialogInterface;

import android.content.Context;

import com.ralvanix.dpwork.dialog.DpSingleListDialogScreen;

/**
 * Every addButton takes a res int and its own listener. The overloads differ only by an explicit
 * button color and by listener type.
 */
public interface IDpSingleListDialogScreen {
    public DpSingleListDialogScreen setTitle(String title);
    public DpSingleListDialogScreen addButton(Context context, int res , String title, DpSingleListDialogScreen.ButtonClickListener onClickListener);
    public DpSingleListDialogScreen addButton(Context context, int res , String title, DpSingleListDialogScreen.ButtonListener onClickListener);
    public DpSingleListDialogScreen addButton(Context context, int res ,String title, int buttonColor, DpSingleListDialogScreen.ButtonClickListener onClickListener);
    public DpSingleListDialogScreen addButton(Context context, int res ,String title, int buttonColor, DpSingleListDialogScreen.ButtonListener onClickListener);
}
