package com.ralvanix.shuipin.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvanix.shuipin.view.MainScreen;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app in its host, runs the main looper from LogoScreen
 * through ScanScreen to MainScreen, prints each screen's class as it appears and writes a
 * screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        List<Fragment> shown = new ArrayList<>();
        AppHost.launch(screen -> {
            shown.add(screen);
            System.out.println(screen.getClass().getName());
            // Taken once the transition that brought the screen up has ended.
            new Handler(Looper.getMainLooper()).postDelayed(() -> screenshot(screen), 500);
        });
        AppHost.runUntil(() -> !shown.isEmpty() && shown.get(shown.size() - 1) instanceof MainScreen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void screenshot(Fragment screen) {
        View root = screen.requireActivity().getWindow().getDecorView();
        // The first screen resumes before the window's first layout pass, so the display's size is used.
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        endTransitions(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A view animation starts on the first frame drawn, and the host draws none before this
     * screenshot: each one is dated back so that the picture shows where it ends.
     */
    private static void endTransitions(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().setStartTime(Long.MIN_VALUE / 4);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endTransitions(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
