// Stand-in for the Dove HTTP client library (com.prohua.dove): the project never calls a Dove
// instance, so a Dove only keeps the Nest it was born with, and workInit, where requests would
// learn which activity to report to, has nothing to keep.
package com.prohua.dove;

import android.app.Activity;
import android.content.Context;

import com.prohua.dove.base.Nest;

public class Dove {

    public final Nest nest;

    private Dove(Nest nest) {
        this.nest = nest;
    }

    public static Dove birth(Context context, Nest nest) {
        return new Dove(nest);
    }

    public static void workInit(Activity activity) {
    }
}
