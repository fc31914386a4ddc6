/*
 * Builds and immediately shows a modal loading dialog from an inflated layout, with an optional
 * message and an optional callback told when the user cancels it.
 */
package com.ralvanix.dpwork.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.util.DialogUtil;
import com.ralvanix.dpwork.util.JStringKit;

public class DialogMaker {


    /**
     * 显示Loding框
     */
    public static Dialog showCommenWaitDialog(
            Context context,
            String msg,
            final DialogCallBack diaCb,
            boolean isClose,
            final Object tag) {
        View view = LayoutInflater.from(context).inflate(R.layout.load_loading_layout, null);
        Dialog dialog = DialogUtil.dialog(context, view, R.style.dialog, 0f, 0.8f);
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        dialog.setOwnerActivity((Activity) context);
        // A null or blank msg leaves the layout's own text in place.
        if (JStringKit.isNotBlank(msg)) {
            TextView textView = view.findViewById(R.id.dialog_content_tv);
            textView.setText(msg);
        }
        // The listener only fires on cancel and passes the caller's tag back, so one callback can
        // serve several dialogs.
        if (diaCb != null)
            dialog.setOnCancelListener(dialog1 -> diaCb.onCancelDialog((Dialog) dialog1, tag));

        // Touching outside never closes it; with isClose false the back key cannot cancel it
        // either, so the caller must dismiss the returned dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isClose);
        dialog.setContentView(view);

        dialog.show();
        return dialog;
    }


    public interface DialogCallBack {

        void onButtonClicked(Dialog d, int id, Object tag);

        void onCancelDialog(Dialog dialog, Object tag);
    }


}
