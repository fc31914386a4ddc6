/*
 * Defines the chained setters for the time picker; each returns the dialog so calls can be chained
 * before it opens.
 */
package com.ralvanix.dpwork.dialog.dialogInterface;

import com.ralvanix.dpwork.dialog.DpTimeSelectDialogScreen;

public interface IDpTimeSelectDialogScreen {
    public DpTimeSelectDialogScreen setTitle(String title);
    public DpTimeSelectDialogScreen setNoSecond();
    public DpTimeSelectDialogScreen setDefault(int h,int m,int s);
    public DpTimeSelectDialogScreen setButtonClickListener(DpTimeSelectDialogScreen.ButtonClickListener listener);
}
