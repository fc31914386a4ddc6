/*
 * Defines the chained setup for a multi-select list dialog: a title, buttons, a single listener
 * and a resource id.
 */
package com.ralvanix.dpwork.dialog.dialogInterface;

import android.content.Context;

import com.ralvanix.dpwork.dialog.DpMultiSelectListDialogScreen;

public interface IDpMultiSelectListDialogScreen {
    public DpMultiSelectListDialogScreen setTitle(String title);
    /**
     * The boolean select is passed for each button; the second overload also takes a button color.
     */
    public DpMultiSelectListDialogScreen addButton(Context context, String title, boolean select);
    public DpMultiSelectListDialogScreen addButton(Context context, String title, int buttonColor, boolean select);
    public DpMultiSelectListDialogScreen setButtonClickListener(DpMultiSelectListDialogScreen.ButtonClickListener listener);
    public DpMultiSelectListDialogScreen setResId(int resId);
}
