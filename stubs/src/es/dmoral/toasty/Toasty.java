// Stand-in for the Toasty library (es.dmoral.toasty): success and error toasts handed on to the
// platform Toast; the icon is a mark in front of the text.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, withIcon ? "\u2714 " + message : message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, withIcon ? "\u2716 " + message : message, duration);
    }
}
