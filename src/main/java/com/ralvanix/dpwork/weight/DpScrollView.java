/*
 * ScrollView that turns off both scroll bars and the over-scroll edge effect from every
 * constructor.
 */
package com.ralvanix.dpwork.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DpScrollView extends ScrollView {


    public DpScrollView(Context context) {
        super(context);
        init(context);
    }

    public DpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DpScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument ScrollView constructor exists only from API 21 on.
     */
    public DpScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        // Runs after the super constructor has applied XML attributes, so these values replace any
        // scrollbar or overScrollMode set in layout.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


}
