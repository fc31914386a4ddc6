package com.ralvanix.dpwork.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;

/**
 * Debug log window (@DpDebug): a small box over the bottom third of the activity's content,
 * showing the app's log lines as logcat gives them. Without logcat the box stays, with a note.
 */
public class DeBugLogWindowsUtil {

    private static final int MAX_LINES = 200;

    private static DeBugLogWindowsUtil deBugLogWindowsUtil;

    private Handler handler;
    private Thread observer;
    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private ScrollView scrollView;
    private TextView logText;

    public static DeBugLogWindowsUtil get() {
        if (deBugLogWindowsUtil == null) {
            deBugLogWindowsUtil = new DeBugLogWindowsUtil();
        }
        return deBugLogWindowsUtil;
    }

    /**
     * Adds the log box to the activity's content view; call after setContentView.
     */
    public DeBugLogWindowsUtil init(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
        lines.clear();
        logText = new TextView(activity);
        logText.setTextColor(Color.WHITE);
        logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(0x99000000);
        scrollView.addView(logText);
        int[] size = DisplayUtil.getScreenSize(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, size[1] / 3, Gravity.BOTTOM);
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(scrollView, params);
        return this;
    }

    /**
     * Reads "logcat -v brief" on a background thread and appends each line on the UI thread, to
     * the box of the activity that called init last. One reader serves the whole process.
     */
    public void startLogObserver() {
        if (observer != null && observer.isAlive()) {
            return;
        }
        observer = new Thread(() -> {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "brief"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    String logLine = line;
                    handler.post(() -> append(logLine));
                }
            } catch (IOException e) {
                handler.post(() -> append("logcat: " + e.getMessage()));
            }
        }, "DeBugLogWindows");
        observer.setDaemon(true);
        observer.start();
    }

    /**
     * Keeps the newest MAX_LINES lines and scrolls to the end.
     */
    private void append(String line) {
        lines.addLast(line);
        if (lines.size() > MAX_LINES) {
            lines.removeFirst();
        }
        logText.setText(String.join("\n", lines));
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }
}
