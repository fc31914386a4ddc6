// Stand-in for the Dove HTTP client library (com.prohua.dove): the project never calls a Dove
// instance, so a Dove only keeps the context and the Nest it was born with, and workInit keeps the
// activity requests would report to.
package com.prohua.dove;

import android.app.Activity;
import android.content.Context;

import com.prohua.dove.base.Nest;

import java.lang.ref.WeakReference;

public class Dove {

    /** The activity given to workInit; weak, so a finished activity is not held. */
    public static WeakReference<Activity> workActivity;

    public final Context context;
    public final Nest nest;

    private Dove(Context context, Nest nest) {
        this.context = context;
        this.nest = nest;
    }

    public static Dove birth(Context context, Nest nest) {
        return new Dove(context, nest);
    }

    public static void workInit(Activity activity) {
        workActivity = new WeakReference<>(activity);
    }
}
