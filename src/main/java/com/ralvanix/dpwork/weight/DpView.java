/*
 * Abstract base for custom views: subclasses do their setup in init and give the size used when
 * the parent demands an exact size. onMeasure runs the two measure helpers, which also record the
 * result in viewWidth and viewHeight for subclasses to read. runUi stores a runnable in a single
 * slot and posts a tagged message, and the handler takes the runnable out of that slot and runs it
 * on the thread the view was created on.
 */
package com.ralvanix.dpwork.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ralvanix.dpwork.itface.RunUi;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DpView extends View {

    /**
     * Rewritten on every measure pass; zero until the first one.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * A single slot, so a runUi call replaces a runnable that has not run yet.
     */
    private final AtomicReference<RunUi> runUi = new AtomicReference<>();
    /**
     * Message code that lets the handler ignore messages not posted by runUi.
     */
    private static int DpViewUiUpdate = 105900;

    /**
     * init runs inside this superclass constructor, before subclass field initializers, though
     * mHandlerUi and runUi are already set; constructors without a style pass -1 as defStyleAttr.
     */
    public DpView(Context context) {
        super(context);
        init(context, null, -1);
    }

    public DpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public DpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The suggested minimum (background or minimum size) is the result only in UNSPECIFIED
        // mode.
        int widthSpecSize = getSuggestedMinimumWidth();
        int heightSpecSize = getSuggestedMinimumHeight();
        int width = measureWidth(widthSpecSize, widthMeasureSpec);
        int height = measureHeight(heightSpecSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 计算view的宽度
     *
     * @param defaultWidth     默认宽度
     * @param measureSpec      模式
     * @return view宽度
     */
    private int measureWidth(int defaultWidth, int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = defaultWidth;

        // AT_MOST takes the whole offered size, e.g. 300px gives 300 even for wrap_content;
        // EXACTLY ignores the given size and asks the subclass.
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.EXACTLY: // 如果是fill_parent或者match_parent
                result = getMeasureWidth();
                break;
        }

        viewWidth = result;
        return result;
    }

    /**
     * 计算view的高度
     *
     * @param defaultHeight    默认高度
     * @param measureSpec      模式
     * @return view高度
     */
    private int measureHeight(int defaultHeight, int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = defaultHeight;

        // Same mode handling as measureWidth, with getMeasureHeight for EXACTLY.
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.EXACTLY: // 如果是fill_parent或者match_parent
                result = getMeasureHeight();
                break;
        }

        viewHeight = result;
        return result;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Places the view at its measured size, anchored at the given top-left corner; once it has
        // that size, layout is not called again (it would call onLayout again without end).
        if (r - l != getMeasuredWidth() || b - t != getMeasuredHeight()) {
            layout(l, t, (l + getMeasuredWidth()), (t + getMeasuredHeight()));
        }
    }

    /**
     * 初始化界面
     */
    protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr);

    /**
     * Used in EXACTLY mode instead of the parent's size: a subclass returning 200 is measured 200
     * high even inside a 500px match_parent.
     */
    protected abstract int getMeasureHeight();

    protected abstract int getMeasureWidth();

    /**
     * May be called from any thread; the runnable runs later on the looper of the thread that
     * constructed this view.
     */
    protected void runUi(RunUi run) {
        runUi.set(run);
        Message message = new Message();
        message.what = DpViewUiUpdate;
        mHandlerUi.sendMessage(message);
    }

    /**
     * new Handler(Callback) binds to the constructing thread's Looper, so the view must be created
     * on a thread that has one, normally the main thread.
     */
    private Handler mHandlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The slot is emptied before the runnable runs, so one stored meanwhile keeps its own
            // message.
            RunUi run = message.what == DpViewUiUpdate ? runUi.getAndSet(null) : null;
            if (run != null) {
                run.run();
                return true;
            }
            return false;
        }
    });


}
