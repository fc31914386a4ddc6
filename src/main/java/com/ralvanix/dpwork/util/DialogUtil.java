package com.ralvanix.dpwork.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogUtil {

    /**
     * A dialog in the given style holding view. The window is heightScale of the screen height
     * and widthScale of its width; 0 means wrap the content (the loading box: 0 high, 0.8 wide).
     */
    public static Dialog dialog(Context context, View view, int style, float heightScale, float widthScale) {
        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(view);
        int[] size = DisplayUtil.getScreenSize(context);
        int width = widthScale > 0 ? (int) (size[0] * widthScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = heightScale > 0 ? (int) (size[1] * heightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
        return dialog;
    }
}
