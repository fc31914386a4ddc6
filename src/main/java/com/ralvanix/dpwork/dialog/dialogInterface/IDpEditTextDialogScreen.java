package com.ralvanix.dpwork.dialog.dialogInterface;

import android.content.Context;

import com.ralvanix.dpwork.dialog.DpEditTextDialogScreen;

/**
 * Each setter returns DpEditTextDialogScreen so calls can be chained. Each style setter takes the
 * color first, then the size; addButton overloads differ by a color id and listener type.
 */
public interface IDpEditTextDialogScreen {
    public DpEditTextDialogScreen setTitleStyle(int titleColor, int titleSize);
    public DpEditTextDialogScreen setHintStyle(int color);
    public DpEditTextDialogScreen setContentStyle(int contentColor, int contentSize);
    public DpEditTextDialogScreen setTitle(String title);
    public DpEditTextDialogScreen setContent(String content);
    public DpEditTextDialogScreen setHint(String hint);
    public DpEditTextDialogScreen addButton(Context context, String title, DpEditTextDialogScreen.ButtonClickListener onClickListener);
    public DpEditTextDialogScreen addButton(Context context, String title, DpEditTextDialogScreen.ButtonListener onClickListener);
    public DpEditTextDialogScreen addButton(Context context, String title, int colorId, DpEditTextDialogScreen.ButtonClickListener onClickListener);
    public DpEditTextDialogScreen addButton(Context context, String title, int colorId, DpEditTextDialogScreen.ButtonListener onClickListener);
}
