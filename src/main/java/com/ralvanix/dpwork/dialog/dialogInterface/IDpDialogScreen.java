package com.ralvanix.dpwork.dialog.dialogInterface;

import android.content.Context;

import com.ralvanix.dpwork.dialog.DpDialogScreen;

/**
 * Each setter returns DpDialogScreen so calls can be chained. The addButton overloads differ only
 * by an explicit color id and by listener type.
 */
public interface IDpDialogScreen {
    public DpDialogScreen setTitle(String title);
    public DpDialogScreen setMsg(String msg);
    public DpDialogScreen addButton(Context context, String title, DpDialogScreen.ButtonClickListener onClickListener);
    public DpDialogScreen addButton(Context context, String title, DpDialogScreen.ButtonListener onClickListener);
    public DpDialogScreen addButton(Context context, String title, int colorId, DpDialogScreen.ButtonClickListener onClickListener);
    public DpDialogScreen addButton(Context context, String title, int colorId, DpDialogScreen.ButtonListener onClickListener);
}
