/*
 * Draws a bar spectrum from an FFT byte array. updateVisualizer turns consecutive byte pairs into
 * one magnitude byte per bar and invalidates the view, and onDraw draws mSpectrumNum vertical
 * lines rising from the bottom edge by those magnitudes. mBytes is the only state shared between
 * the two and is replaced whole on each update.
 */
package com.ralvanix.dpwork.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerFFTView extends View {

    private Rect mRect = new Rect();
    private Paint mForePaint = new Paint();
    /**
     * Bar count: updateVisualizer fills exactly this many entries and onDraw draws this many
     * lines.
     */
    private int mSpectrumNum = 48;
    /**
     * Reused line buffer of four floats (x0, y0, x1, y1) per entry, reallocated only when too
     * small.
     */
    private float[] mPoints;

    private byte[] mBytes;

    public VisualizerFFTView(Context context) {
        super(context);
        init();
    }

    public VisualizerFFTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerFFTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mBytes = null;

        // Each bar is an 8px stroke in translucent white.
        mForePaint.setStrokeWidth(8f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.argb(100, 255, 255, 255));
    }

    /**
     * fft needs at least 2 * mSpectrumNum = 96 entries, since the loop reads up to index 95.
     */
    public void updateVisualizer(byte[] fft){

        // With 96 inputs this has 49 slots; only the first mSpectrumNum are written and the rest
        // stay 0.
        byte[] newBytes = new byte[fft.length / 2 + 1];
        // Entry 0 comes from the first byte alone; pairs start at index 2, so fft[1] is never
        // read.
        newBytes[0] = (byte) Math.abs(fft[0]);

        int j = 1;
        for(int i = 2; j < mSpectrumNum; ) {
            // Magnitude of the pair narrowed to byte: (3, 4) gives 5, while (-128, -128) gives
            // about 181.02, truncated to 181 and wrapped to -75.
            newBytes[j] = (byte) (Math.hypot(fft[i], fft[i + 1]));
            i += 2;
            j += 1;
        }

        mBytes = newBytes;
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBytes == null)
            return;

        if(mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        final Rect rect = mRect;
        rect.set(0, 0, getWidth(), getHeight());
        // Integer division: a 480px-wide view gives 10px per bar with lines at x = 5, 15, ...,
        // 475; with 500px the spare 20px stay empty on the right.
        final int width = rect.width() / mSpectrumNum;
        final int baseX = width / 2;
        int height = rect.height();

        for(int i = 0; i < mSpectrumNum; ++i) {
            // Negative bytes, which come from magnitudes over 127 wrapping, are drawn at the full
            // 127, and the change is written back into mBytes.
            if(mBytes[i] < 0) {
                mBytes[i] = 127;
            }
            final int xi = baseX + width * i;
            mPoints[i * 4] = xi;
            mPoints[i * 4 + 1] = height;
            mPoints[i * 4 + 2] = xi ;
            // Heights are raw pixels, so a bar is never taller than 127px whatever the view
            // height.
            mPoints[i * 4 + 3] = height - mBytes[i];
        }
        canvas.drawLines(mPoints, mForePaint);
    }
}
