/*
 * RecyclerView that turns off both scroll bars and the over-scroll edge effect from every
 * constructor.
 */
package com.ralvanix.dpwork.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class DpRecyclerView extends RecyclerView {
    public DpRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public DpRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DpRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {

        // Runs after the super constructor has read the XML attributes, so these settings override
        // any scrollbar or overScrollMode attributes.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


}
