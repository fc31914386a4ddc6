package com.ralvanix.dpwork.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;

/**
 * Screenshots and blur for the blurred dialog background.
 */
public class BitmapUtil {

    private static final int SMALL_SCALE = 8;
    private static final int BLUR_RADIUS = 4;

    /**
     * An eighth of the size each way: blurring it is cheap, and the ImageView scales it back up.
     */
    public static Bitmap small(Bitmap bitmap) {
        int width = Math.max(1, bitmap.getWidth() / SMALL_SCALE);
        int height = Math.max(1, bitmap.getHeight() / SMALL_SCALE);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * What the activity's window shows now.
     */
    public static Bitmap getScreenShotBmp(Activity activity) {
        return getScreenShotBmp(activity.getWindow(), activity);
    }

    /**
     * What the given window shows now; a window not laid out yet is drawn at screen size.
     */
    public static Bitmap getScreenShotBmp(Window window, Activity activity) {
        View decorView = window.getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        if (width <= 0 || height <= 0) {
            int[] size = DisplayUtil.getScreenSize(activity);
            width = size[0];
            height = size[1];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Box blur in plain Java (three passes each way, close to a Gaussian), so it runs on every
     * device and on the test host alike. The context is not needed for it.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Averages each pixel with BLUR_RADIUS neighbours on each side along one direction.
     * step is the distance between neighbours, lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(length - 1, i + BLUR_RADIUS);
                for (int k = from; k <= to; k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
