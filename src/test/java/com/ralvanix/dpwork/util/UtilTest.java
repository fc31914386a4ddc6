/*
 * Exercises the dpwork utility classes under Robolectric, one test per area: preferences that
 * outlive a re-init, toast text and view toasts, telling a tap from a move, ordered background
 * tasks with one removed, soft-keyboard and video helpers, and class scanning, reflective
 * construction and log levels. Each test builds its own state. The only thing the tests share is
 * the application context field, so they do not depend on the order they run in.
 */
package com.ralvanix.dpwork.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.data.bData;
import com.ralvanix.dpwork.weight.DpTabManager;
import com.ralvanix.shuipin.view.LogoScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dalvik.system.PathClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J18: the framework's utilities. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * The Robolectric application, used as the context by the preference, toast, touch and logging
     * tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void prefsKeepValuesAcrossANewInit() {
        ShPrefUtil.init(ctx);
        assertEquals("", ((bData) ShPrefUtil.getSerializable(bData.class)).s); // nothing stored: a new one
        ShPrefUtil.setPrefString("s", "v");
        ShPrefUtil.setPrefInt("i", 7);
        ShPrefUtil.setPrefBoolean("b", true);
        bData data = new bData();
        data.s = "x";
        data.l = 9;
        ShPrefUtil.setSerializable(data);
        // Calling init again before reading back shows that the values survive a new init, not
        // just the instance that wrote them.
        ShPrefUtil.init(ctx);
        bData back = ShPrefUtil.getSerializable(bData.class);
        // All five values are compared as one list, so a single failure shows every mismatch at
        // once.
        assertEquals(Arrays.asList("v", 7, true, "x", 9L),
                Arrays.asList(ShPrefUtil.getPrefString("s", null), ShPrefUtil.getPrefInt("i", 0), ShPrefUtil.getPrefBoolean("b", false), back.s, back.l));
    }

    @Test
    public void toastsShowEachKind() {
        ToastUtil.init(ctx);
        ToastUtil.showSuccess(R.string.you_can_open);
        // showSuccess puts a check-mark character and a space before the resource text; showError
        // puts a cross before plain text.
        assertEquals("\u2714 " + ctx.getString(R.string.you_can_open), ShadowToast.getTextOfLatestToast());
        ToastUtil.showError("bad");
        assertEquals("\u2716 bad", ShadowToast.getTextOfLatestToast());
        ToastUtil.show(ctx, "plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        ToastUtil.show(ctx, "%s=%d", "n", 5);
        assertEquals("n=5", ShadowToast.getTextOfLatestToast());
        View view = new TextView(ctx);
        // A view toast carries no text, so the check is that the toast holds this very view.
        ToastUtil.show(ctx, view);
        assertSame(view, ShadowToast.getLatestToast().getView());
        ToastUtil.show("one"); // replaces the view toast
        ToastUtil.show("two");
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        // Seven calls above make seven toasts: success, error, plain, formatted, view, "one" and
        // "two". Each call counts as a new toast even when it takes the place of the one before.
        assertEquals(7, ShadowToast.shownToastCount());
    }

    /**
     * Builds an event at (x, y) with zero down and event times and no meta state.
     */
    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void touchTellsATapFromAMove() {
        List<String> got = new ArrayList<>();
        TouchUtil.OnUp up = new TouchUtil.OnUp() {
            @Override
            public void get() {
                got.add("tap");
            }

            @Override
            public void no() {
                got.add("move");
            }
        };
        View view = new View(ctx);
        TouchUtil touch = TouchUtil.newInstance();
        // The ACTION_DOWN call runs the extra runnable first, which is why "down" leads the
        // expected list.
        touch.get(view, ev(MotionEvent.ACTION_DOWN, 100, 100), () -> got.add("down"), up);
        // An up at offsets 9.9 and 9.9 from the down counts as a tap.
        touch.get(view, ev(MotionEvent.ACTION_UP, 109.9f, 90.1f), () -> got.add("down"), up);
        touch.get(view, ev(MotionEvent.ACTION_DOWN, 100, 100), up);
        // An up exactly 10 px away in x counts as a move, so the tap limit lies below 10.
        touch.get(view, ev(MotionEvent.ACTION_UP, 110, 100), up);
        touch.get(view, ev(MotionEvent.ACTION_UP, 100, 100), up); // no touch in progress
        assertEquals(Arrays.asList("down", "tap", "move"), got);
        // Handling the touch also sets the view's background to the shape_corner_touch drawable.
        assertEquals(R.drawable.shape_corner_touch, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    @Test
    public void quitThreadRunsInOrderAndDropsOne() throws Exception {
        // gate keeps the first task blocked so the later posts queue up behind it; done signals
        // that the last posted task has run.
        CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(1);
        List<Integer> ran = new ArrayList<>();
        Runnable two = () -> ran.add(2);
        QuitThread quit = QuitThread.get();
        // Blocking the worker here means two is still waiting in the queue when clearOneMessage
        // runs.
        quit.post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        quit.post(() -> ran.add(1));
        quit.post(two);
        quit.post(() -> ran.add(3));
        // Only the queued runnable two is removed; 1 and 3 still run in the order they were
        // posted.
        quit.clearOneMessage(two);
        quit.post(done::countDown);
        gate.countDown();
        // The 5-second bound makes a stuck queue fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(1, 3), ran);
    }

    @Test
    public void softKeysAndVideo() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout box = new LinearLayout(act);
        RelativeLayout root = new RelativeLayout(act);
        View pad = new View(act);
        // pad starts 50 px high, so its height of 0 after layout shows that the sizer has set it.
        root.addView(pad, new RelativeLayout.LayoutParams(10, 50));
        SurfaceView surface = new SurfaceView(act);
        box.addView(root);
        box.addView(surface);
        act.setContentView(box);
        int[] soft = {-1};
        // -1 in soft[0] marks that the listener has not reported yet; each callback stores the
        // keyboard height there.
        ViewTreeObserver.OnGlobalLayoutListener listener = SoftListenerUtil.listener(act, root, h -> soft[0] = h);
        ViewTreeObserver.OnGlobalLayoutListener sizer = SoftListenerUtil.viewHeight(act, root, pad);
        // One layout pass with no keyboard: the listener reports 0 and the sizer sets pad to 0.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(Arrays.asList(0, 0), Arrays.asList(soft[0], pad.getLayoutParams().height)); // no keyboard
        root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        root.getViewTreeObserver().removeOnGlobalLayoutListener(sizer); // each pass sets the size again
        soft[0] = -1;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // soft[0] stays at -1 after another layout pass, so removing the listener detached it.
        assertEquals(-1, soft[0]);

        // MediaInfo gives a 1000 ms duration and a 10 ms preparation delay, so the prepared
        // callback comes after showVideo returns.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///v.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 10));
        MediaPlayer[] ready = {null};
        MediaPlayer player = MediaPlayerUtil.showVideo(surface, "file:///v.mp4", true, null, p -> ready[0] = p);
        assertNull(ready[0]);
        assertTrue(player.isLooping());
        // Advancing the main looper 20 ms passes the 10 ms delay, so the prepared callback has run
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertSame(player, ready[0]);

        // Fixes the video size at 640x360 so the scaling can be checked.
        MediaPlayer video = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 640;
            }

            @Override
            public int getVideoHeight() {
                return 360;
            }
        };
        video.setDataSource("file:///v.mp4");
        video.prepare();
        View frame = new View(act);
        frame.layout(0, 0, 1080, 720);
        MediaPlayerUtil.surfaceViewDisplay(surface, frame, video);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) surface.getLayoutParams();
        // The scale factor is max(1080/640, 720/360) = 2, so the surface becomes 640·2 by 360·2 =
        // 1280x720 and is centred, covering the whole frame.
        assertEquals(Arrays.asList(1280, 720, Gravity.CENTER), Arrays.asList(lp.width, lp.height, lp.gravity));
        // surfaceViewDisplay also starts playback.
        assertTrue(video.isPlaying());

        // An address that cannot be opened: the player comes back unprepared, with no throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///gone.mp4"), new java.io.IOException("gone"));
        MediaPlayer unopened = MediaPlayerUtil.showVideo(surface, "file:///gone.mp4", false, null, p -> { });
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(unopened).getState());
    }

    @Test
    public void scanNewInstanceAndLag() {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // scan runs with a PathClassLoader that has an empty path as the thread's context loader;
        // the finally block restores the old loader so later tests are not affected.
        Thread.currentThread().setContextClassLoader(new PathClassLoader("", getClass().getClassLoader()));
        try {
            List<Class<?>> found = PackageUtil.scan(ctx, "com.ralvanix.shuipin.view.");
            assertTrue(found.contains(LogoScreen.class));
            // Every class returned lies under the requested package prefix.
            for (Class<?> c : found) {
                assertTrue(c.getName().startsWith("com.ralvanix.shuipin.view."));
            }
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
        assertTrue(NewInstanceUtil.newInstance(bData.class) instanceof bData);
        // When NewInstanceUtil cannot build a class, as with DpTabManager, it returns null rather
        // than throwing.
        assertNull(NewInstanceUtil.newInstance(DpTabManager.class));

        Lag.init(ctx);
        Lag.v("a");
        Lag.i("b");
        Lag.e("c");
        Lag.w("d");
        // Lag writes under the app_name string as its tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ctx.getString(com.ralvanix.shuipin.R.string.app_name));
        List<String> seen = new ArrayList<>();
        // Only the last four entries are checked, since earlier code may have logged under the
        // same tag.
        for (ShadowLog.LogItem item : logs.subList(logs.size() - 4, logs.size())) {
            seen.add(item.type + item.msg);
        }
        // Each level constant is joined to its message as an int plus a String, e.g. Log.VERBOSE
        // with "a" gives "2a", and the items are joined the same way.
        assertEquals(Arrays.asList(Log.VERBOSE + "a", Log.INFO + "b", Log.ERROR + "c", Log.WARN + "d"), seen);
    }
}
