// Stand-in for the contrarywind WheelView library (com.contrarywind.view): a wheel picker built on
// the platform's NumberPicker, with the calls the project makes.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Item i shows the text of adapter.getItem(i); the value of the picker is the item's index.
     */
    public void setAdapter(WheelAdapter adapter) {
        int count = adapter.getItemsCount();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(adapter.getItem(i));
        }
        // The old labels go first, so they never disagree with the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(count - 1, 0));
        setDisplayedValues(count > 0 ? items : null);
    }

    public void setCurrentItem(int currentItem) {
        setValue(currentItem);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Scrolling past the last item wraps round to the first.
     */
    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    /**
     * NumberPicker draws its own divider and takes no colour: a fully transparent colour (the one
     * the project passes) hides it; it can only be hidden from Android 10 on.
     */
    public void setDividerColor(int dividerColor) {
        if (Color.alpha(dividerColor) == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSelectionDividerHeight(0);
        }
    }

    /**
     * NumberPicker has one text colour for all rows; it can be set from Android 10 on.
     */
    public void setTextColorCenter(int textColorCenter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(textColorCenter);
        }
    }
}
