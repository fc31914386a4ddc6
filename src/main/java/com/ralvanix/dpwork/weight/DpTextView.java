/*
 * Text view whose constructors all call an empty init, so it behaves like AppCompatTextView.
 */
package com.ralvanix.dpwork.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DpTextView extends AppCompatTextView {
    public DpTextView(Context context) {
        super(context);
        init(context);
    }

    public DpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared hook for all three constructors, so setup placed here reaches every creation path.
     */
    private void init(Context context) {
    }
}
