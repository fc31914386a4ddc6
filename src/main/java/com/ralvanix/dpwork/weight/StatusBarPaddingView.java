/*
 * Spacer view whose height is always the status bar height from DisplayUtil, whatever
 * layout_height says, while its width follows the parent's measure spec. onMeasure calls the two
 * helpers and sets their results as the measured size.
 */
package com.ralvanix.dpwork.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralvanix.dpwork.util.DisplayUtil;

public class StatusBarPaddingView extends View {
    public StatusBarPaddingView(Context context) {
        super(context);
        init(context);
    }

    public StatusBarPaddingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBarPaddingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = getSuggestedMinimumWidth();
        int heightSpecSize = getSuggestedMinimumHeight();
        int width = measureWidth(widthSpecSize, widthMeasureSpec);
        int height = measureHeight(heightSpecSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 计算view的宽度
     *
     * @param defaultWidth 默认宽度
     * @param measureSpec  模式
     * @return view宽度
     */
    private int measureWidth(int defaultWidth, int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = defaultWidth;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // With no limit, width is the larger of the suggested minimum and the spec size.
                result = Math.max(defaultWidth, specSize);
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST and EXACTLY both take the full offered width, so wrap_content behaves
                // like match_parent here.
                result = specSize;
                break;
            case MeasureSpec.EXACTLY: // 如果是fill_parent或者match_parent
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * 计算view的高度
     *
     * @param defaultHeight 默认高度
     * @param measureSpec   模式
     * @return view高度
     */
    private int measureHeight(int defaultHeight, int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = defaultHeight;
        // Every MeasureSpec mode gives the status bar height, so defaultHeight is never the
        // result.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = DisplayUtil.getStatusBarHeight(getContext());
                break;
            case MeasureSpec.AT_MOST:
                result = DisplayUtil.getStatusBarHeight(getContext());
                break;
            case MeasureSpec.EXACTLY: // 如果是fill_parent或者match_parent
                result = DisplayUtil.getStatusBarHeight(getContext());
                break;
        }
        return result;
    }

    private void init(Context context) {
    }
}
