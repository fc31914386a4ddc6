// J15: the framework's dialogs opened on the app's own host activity, as callers open them.
package com.ralvanix.dpwork.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.annotation.DpBlur;
import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.data.BaseData;
import com.ralvanix.shuipin.host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class DialogScreenTest {
    /**
     * The first screen the host delivers; it supplies the context and fragment manager for every
     * dialog.
     */
    private Fragment screen;
    private Context ctx;
    private FragmentManager fm;
    /**
     * Values from the dialogs' listeners, in the order they arrived.
     */
    private final List<Object> got = new ArrayList<>();

    @DpBlur
    @DpLayout(R.layout.dp_dialog_fragment)
    public static class BlurDialog extends DialogScreen {
        /**
         * Counts onBack calls without calling super, so the test can tell that one back press
         * gives exactly one call.
         */
        int backs;

        @Override
        protected void initView() {
        }

        @Override
        public void onBack() {
            backs++;
        }
    }

    /** No no-arg constructor: prepare falls back to an empty dialog. */
    @DpLayout(R.layout.dp_dialog_fragment)
    public static class NoDefault extends DialogScreen {
        public NoDefault(int unused) {
        }

        @Override
        protected void initView() {
        }
    }

    @Before
    public void launch() {
        // Resets the shared open time so that a window left by a previous test cannot swallow the
        // first open here.
        DialogManger.dialogOpenTime = 0;
        // Frames paced like a phone's vsync: the edit dialog's keyboard watcher relayouts every frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Only the first screen delivered is kept; later ones leave screen unchanged.
        AppHost.launch(s -> { if (screen == null) screen = s; });
        ctx = screen.getContext();
        fm = screen.getParentFragmentManager();
    }

    @After
    public void settle() throws InterruptedException {
        // AppHost.settle runs after each test.
        AppHost.settle();
    }

    /** A second of frames, in steps, so that animations see the frames go by. */
    private static void idle() {
        // Twenty steps of 50 ms give one second of looper time.
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Past the 300 ms window in real time. */
    private static void pause() throws InterruptedException {
        // The throttle is measured in wall-clock time, so only a real sleep of more than 300 ms
        // gets past it.
        Thread.sleep(320);
        idle();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and up land at (5, 5), inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    private static void back(DialogScreen d) {
        // A full key press needs both a down and an up event.
        d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static boolean shown(DialogScreen d) {
        // getDialog is null until the dialog exists, so that is checked before isShowing.
        return d.getDialog() != null && d.getDialog().isShowing();
    }

    private static View row(ViewGroup rows, int i, int id) {
        // Each row is a child of the list; the wanted view is looked up inside that row.
        return rows.getChildAt(i).findViewById(id);
    }

    @Test
    public void dpDialogShowsTextButtonsInOrderAnswersTapsAndCloses() throws Exception {
        // A's listener gets the dialog itself; B's ButtonListener gets down and up as separate
        // calls.
        DpDialogScreen d = DpDialogScreen.create().setTitle("T").setMsg("M")
                .addButton(ctx, "A", dialog -> got.add(dialog))
                .addButton(ctx, "B", new DpDialogScreen.ButtonListener() {
                    public void down(DialogScreen dialog) { got.add("down"); }
                    public void up(DialogScreen dialog) { got.add("up"); }
                });
        d.open(fm);
        idle();
        assertTrue(shown(d));
        assertEquals("T", d.titleText.getText().toString());
        assertEquals(View.VISIBLE, d.titleLine.getVisibility());
        assertEquals("M", d.msgText.getText().toString());
        assertEquals("A", ((TextView) d.bottomLin.getChildAt(0)).getText().toString());
        assertEquals("B", ((TextView) d.bottomLin.getChildAt(1)).getText().toString());
        // A full tap on A calls its listener exactly once.
        tap(d.bottomLin.getChildAt(0));
        assertEquals(List.of(d), got);
        touch(d.bottomLin.getChildAt(1), MotionEvent.ACTION_DOWN);
        assertEquals(List.of(d, "down"), got);
        touch(d.bottomLin.getChildAt(1), MotionEvent.ACTION_UP);
        assertEquals(List.of(d, "down", "up"), got);
        // The pause leaves the open's 300 ms window, so the close that follows is not dropped.
        pause();
        d.outTouch.performClick();
        idle();
        assertFalse(d.isAdded());

        pause();
        // Without a title or message, the title, its line and the message are all hidden.
        DpDialogScreen empty = DpDialogScreen.create();
        empty.open(fm);
        pause();
        assertEquals(View.GONE, empty.titleText.getVisibility());
        assertEquals(View.GONE, empty.titleLine.getVisibility());
        assertEquals(View.GONE, empty.msgText.getVisibility());
        back(empty);
        assertFalse(empty.isAdded());
    }

    @Test
    public void editDialogAppliesStylesReturnsTypedTextAndHidesKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager ime = shadowOf(imm);
        // setContentStyle takes a color resource and a size in sp; setHintStyle takes only a
        // color.
        DpEditTextDialogScreen d = DpEditTextDialogScreen.create().setTitle("T").setContent("abc").setHint("h")
                .setContentStyle(R.color.normalText, 15).setHintStyle(R.color.darkText)
                .addButton(ctx, "OK", (dialog, text) -> got.add(text));
        d.open(fm);
        idle();
        assertEquals("abc", d.editText.getText().toString());
        assertEquals("h", d.editText.getHint().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, ctx.getResources().getDisplayMetrics()),
                d.editText.getTextSize(), 0.01f);
        assertEquals(ContextCompat.getColor(ctx, R.color.normalText), d.editText.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(ctx, R.color.darkText), d.editText.getCurrentHintTextColor());
        d.editText.setText("typed");
        imm.showSoftInput(d.editText, 0);
        // Tapping OK passes the text as typed, not the initial content, and hides the keyboard.
        tap(d.bottomLin.getChildAt(0));
        assertEquals(List.of("typed"), got);
        assertFalse(ime.isSoftInputVisible());

        pause();
        imm.showSoftInput(d.editText, 0);
        // Closing by an outside touch also hides the keyboard.
        d.outTouch.performClick();
        idle();
        assertFalse(ime.isSoftInputVisible());
        assertFalse(d.isAdded());

        DpEditTextDialogScreen e = DpEditTextDialogScreen.create();
        // The dialog is created before the pause and opened after it, so its open falls outside
        // the last window.
        pause();
        e.open(fm);
        pause();
        imm.showSoftInput(e.editText, 0);
        back(e);
        assertFalse(ime.isSoftInputVisible());
        assertFalse(e.isAdded());
    }

    @Test
    public void singleListShowsRowsWithAndWithoutIconAndTapsReachTheirListener() throws Exception {
        // Icon 0 gives a row without an icon; a real resource shows it in okImg.
        DpSingleListDialogScreen d = DpSingleListDialogScreen.create().setTitle("T")
                .addButton(ctx, 0, "plain", dialog -> got.add("plain"))
                .addButton(ctx, R.mipmap.ic_have_select, "icon", dialog -> got.add("icon"));
        d.open(fm);
        idle();
        assertEquals(View.GONE, row(d.bottomLin, 0, R.id.okImg).getVisibility());
        assertNotNull(((ImageView) row(d.bottomLin, 1, R.id.okImg)).getDrawable());
        assertEquals("icon", ((TextView) row(d.bottomLin, 1, R.id.okButton)).getText().toString());
        // Taps on different rows are not throttled, so both listeners fire, in tap order.
        tap(row(d.bottomLin, 1, R.id.backBg));
        tap(row(d.bottomLin, 0, R.id.backBg));
        assertEquals(List.of("icon", "plain"), got);
        pause();
        // Tapping the message area closes the single-list dialog.
        tap(d.msgText);
        idle();
        assertFalse(d.isAdded());
    }

    @Test
    public void multiSelectTogglesTicksAndReportsChosenIndexesInOrder() throws Exception {
        // Row b starts ticked.
        DpMultiSelectListDialogScreen d = DpMultiSelectListDialogScreen.create()
                .addButton(ctx, "a", false).addButton(ctx, "b", true).addButton(ctx, "c", false)
                .setButtonClickListener((dialog, chosen) -> got.add(new ArrayList<>(chosen)));
        d.open(fm);
        idle();
        assertEquals(View.VISIBLE, row(d.bottomLin, 1, R.id.okImg).getVisibility());
        tap(row(d.bottomLin, 2, R.id.backBg));
        tap(row(d.bottomLin, 0, R.id.backBg));
        // Taps on rows 2, 0 and 1 tick c and a and untick b, so the chosen indexes are 0 and 2.
        tap(row(d.bottomLin, 1, R.id.backBg));
        assertEquals(View.GONE, row(d.bottomLin, 1, R.id.okImg).getVisibility());
        assertEquals(View.VISIBLE, row(d.bottomLin, 2, R.id.okImg).getVisibility());
        // Tapping the message reports the chosen indexes in order, [0, 2], and leaves the dialog
        // open; unticking 0 and 2 then reports an empty list.
        tap(d.msgText);
        tap(row(d.bottomLin, 0, R.id.backBg));
        tap(row(d.bottomLin, 2, R.id.backBg));
        tap(d.msgText);
        assertEquals(List.of(List.of(0, 2), List.of()), got);
        assertTrue(shown(d));
    }

    @Test
    public void timeDialogStartsAtDefaultsReportsHmsAndCancelsWithoutReport() throws Exception {
        DpTimeSelectDialogScreen d = DpTimeSelectDialogScreen.create().setDefault(9, 30, 15)
                .setButtonClickListener((dialog, h, m, s) -> got.add(h + ":" + m + ":" + s));
        d.open(fm);
        idle();
        // The wheels run 0–23 for hours and 0–59 for minutes and seconds.
        assertEquals(23, d.wheelView1.getMaxValue());
        assertEquals(59, d.wheelView2.getMaxValue());
        assertEquals(59, d.wheelView3.getMaxValue());
        assertEquals(View.VISIBLE, d.secondView.getVisibility());
        tap(d.downTouch);
        d.wheelView2.setCurrentItem(45);
        // Each tap on downTouch reports the wheels' current values: first the defaults, then the
        // minute moved to 45.
        tap(d.downTouch);
        assertEquals(List.of("9:30:15", "9:45:15"), got);
        pause();
        // noTouch closes the dialog without a report, so got still holds two entries.
        tap(d.noTouch);
        idle();
        assertFalse(d.isAdded());
        assertEquals(2, got.size());

        // setNoSecond hides the seconds wheel.
        DpTimeSelectDialogScreen n = DpTimeSelectDialogScreen.create().setNoSecond();
        pause();
        n.open(fm);
        idle();
        assertEquals(View.GONE, n.secondView.getVisibility());
    }

    @Test
    public void stackClosesTheAskedDialogKeepsThe300msWindowAndOpesWaitsForTheClose() throws Exception {
        DpDialogScreen a = DpDialogScreen.create().setMsg("a");
        DpDialogScreen b = DpDialogScreen.create().setMsg("b");
        a.open(fm);
        b.open(fm);
        idle();
        assertTrue(shown(a));
        // b's open falls within 300 ms of a's, so it is dropped.
        assertFalse(b.isAdded());
        pause();
        b.open(fm);
        // After the pause, b opens on top, while a.close in the same window is dropped, so both
        // stay shown.
        a.close();
        idle();
        assertTrue(shown(a));
        assertTrue(shown(b));
        DialogManger.dialogOpenTime = System.currentTimeMillis(); // inside the window again
        a.closeEx(); // the lower one closes, the top one stays
        idle();
        assertFalse(a.isAdded());
        assertTrue(shown(b));

        DpDialogScreen c = DpDialogScreen.create().setMsg("c");
        pause();
        // opes waits for b to close before opening c: one 50 ms step later b is still shown and c
        // is not added, and after a full idle only c remains.
        c.opes(b, fm);
        step();
        assertTrue(shown(b));
        assertFalse(c.isAdded());
        idle();
        assertFalse(b.isAdded());
        assertTrue(shown(c));
    }

    @Test
    public void prepareHandsDataOnAndBlurDialogsOpenStacked() throws Exception {
        BaseData data = new BaseData();
        // prepare builds an instance of the class and gives it the data object itself.
        DialogScreen a = DialogScreen.prepare(BlurDialog.class, data);
        assertSame(data, a.baseData);
        a.open(fm);
        idle();
        assertTrue(shown(a));
        // A @DpBlur dialog's background image holds a drawable once it is shown.
        assertNotNull(a.backBlurBg.getDrawable());
        pause();
        // Without data, baseData stays null; this second blur dialog opens while the first is
        // still shown.
        DialogScreen b = DialogScreen.prepare(BlurDialog.class).open(fm);
        idle();
        assertTrue(shown(b));
        assertNull(b.baseData);
        assertNotNull(b.backBlurBg.getDrawable());
        back(b);
        assertEquals(1, ((BlurDialog) b).backs); // one press, one onBack

        pause();
        // Without a no-arg constructor, prepare falls back to a dialog whose baseView has no
        // children.
        DialogScreen fallback = DialogScreen.prepare(NoDefault.class).open(fm);
        idle();
        assertTrue(shown(fallback));
        assertEquals(0, fallback.baseView.getChildCount());
    }
}
