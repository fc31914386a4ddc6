/*
 * Shows toasts in two ways. Styled Toasty success and error toasts use a context stored by init,
 * and plain Android toasts use a passed context or the stored one. The show(Context, ...)
 * overloads resolve resource ids and format arguments, then funnel into show(Context,
 * CharSequence, int). show(View) and show(CharSequence) share one static Toast, so a new toast
 * replaces the last.
 */
package com.ralvanix.dpwork.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtil {

    private static ToastUtil toastUtil;
    private static Toast toast;

    /**
     * Must run before showSuccess, showError or show(CharSequence). They read the stored context
     * and throw a NullPointerException until it is set. The context is held in a static field.
     */
    public static void init(Context context){
        toastUtil = new ToastUtil();
        toastUtil.context = context;
    }

    public static ToastUtil get(){
        return toastUtil;
    }

    private Context context;

    /**
     * Resolves the text through the stored context's resources, so res must be a string resource
     * id.
     */
    public static void showSuccess(int res){
        Toasty.success(ToastUtil.get().context,
                ToastUtil.get().context.getResources().getText(res),
                Toast.LENGTH_SHORT, true).show();
    }

    public static void showSuccess(int res,int duration){
        Toasty.success(ToastUtil.get().context,
                ToastUtil.get().context.getResources().getText(res),
                duration, true).show();
    }

    public static void showError(int res){
        Toasty.error(ToastUtil.get().context,
                ToastUtil.get().context.getResources().getText(res),
                Toast.LENGTH_SHORT, true).show();
    }

    public static void showError(int res,int duration){
        Toasty.error(ToastUtil.get().context,
                ToastUtil.get().context.getResources().getText(res),
                duration, true).show();
    }

    public static void showSuccess(CharSequence toastContent){
        Toasty.success(ToastUtil.get().context,toastContent, Toast.LENGTH_SHORT, true).show();
    }

    public static void showError(CharSequence toastContent){
        Toasty.error(ToastUtil.get().context,toastContent, Toast.LENGTH_SHORT, true).show();
    }


    public static void show(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getText(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Example: a resource "Saved %d items" with argument 3 shows "Saved 3 items". A call with a
     * single int argument, such as show(ctx, id, 5), binds to the duration overload instead,
     * because Java prefers overloads without varargs.
     */
    public static void show(Context context, int resId,Object... args) {
        show(context, String.format(context.getResources().getString(resId), args), Toast.LENGTH_SHORT);
    }

    /**
     * Likewise, show(ctx, "x %d", 5) matches show(Context, CharSequence, int) first, so 5 becomes
     * a duration. A single int argument needs an explicit array or a second argument.
     */
    public static void show(Context context, String text,Object... args) {
        show(context, String.format(text, args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId,int duration,Object... args) {
        show(context, String.format(context.getResources().getString(resId), args), duration);
    }

    public static void show(Context context, String text,int duration,Object... args) {
        show(context, String.format(text, args), duration);
    }

    /**
     * Cancels whatever toast the shared field holds, text or view, so only the newest toast is
     * shown.
     */
    public static void show(Context context, View view) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        toast.setView(view);
        toast.show();
    }

    public static void show(CharSequence text) {
        // Reuses one toast, so rapid calls replace the text instead of stacking toasts. The
        // duration is reset to short each time. A custom-view toast from show(View) has no text
        // to set, so it is cancelled and replaced.
        if (toast != null && toast.getView() != null) {
            toast.cancel();
            toast = null;
        }
        if (toast == null) {
            toast = Toast.makeText(get().context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
