/*
 * Tests DpTabManager and the dpwork custom views under Robolectric. The tab test launches the app
 * and waits for MainScreen. It builds tabs in MainScreen's own fragment manager and checks which
 * fragments are visible, through shown(), after each show, hide and remove. The view test measures
 * and lays out a DpView, sizes the status-bar spacer, and draws the FFT bars on a Canvas that
 * records the points. It also builds the scroll and text views from an attribute set.
 */
package com.ralvanix.dpwork.weight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvanix.dpwork.base.BaseScreen;
import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.R;
import com.ralvanix.shuipin.core.MainActivity;
import com.ralvanix.shuipin.host.AppHost;
import com.ralvanix.shuipin.util.BunUtil;
import com.ralvanix.shuipin.view.MainScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16 tabs and J17 views. */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

    /**
     * A screen that reuses logo_screen and does nothing in initView, so tabs can be told apart
     * only by class.
     */
    @DpLayout(com.ralvanix.shuipin.R.layout.logo_screen)
    public static class Tab extends BaseScreen {
        @Override
        protected void initView() {
        }
    }

    /**
     * A second class, so that class-based show, hide and remove have another type to tell apart
     * from Tab.
     */
    @DpLayout(com.ralvanix.shuipin.R.layout.logo_screen)
    public static class Other extends BaseScreen {
        @Override
        protected void initView() {
        }
    }

    @After
    public void stopScan() {
        BunUtil.stop(); // the scan the app started, so that no later test meets it
    }

    /**
     * Idles the main looper so pending fragment transactions are committed, then gives one
     * character per fragment in manager order: '1' if visible, '0' if hidden. "010" means only the
     * second fragment shows.
     */
    private static String shown(FragmentManager fm) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder s = new StringBuilder();
        for (Fragment f : fm.getFragments()) {
            s.append(f.isHidden() ? '0' : '1');
        }
        return s.toString();
    }

    @Test
    public void tabsShowOneAtATime() throws Exception {
        MainActivity act = AppHost.launch(screen -> { }).get();
        // LogoScreen's 2 s timer leads on to MainScreen: that is let happen first, not amid the steps below.
        AppHost.runUntil(() -> act.getTopFragment() instanceof MainScreen);
        FragmentManager fm = ((BaseScreen) act.getTopFragment()).fragmentManager();
        Tab a = new Tab(), c = new Tab();
        // add takes an instance, a class (which the manager constructs) or a list; create shows
        // only the first tab, giving "100".
        DpTabManager tabs = DpTabManager.get(R.id.content, fm).add(a).add(Other.class).add(Arrays.asList(c)).create();
        assertEquals("100", shown(fm));
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(a.isAdded(), fm.getFragments().get(1) instanceof Other, c.isAdded()));
        tabs.show(1);
        assertEquals("010", shown(fm));
        tabs.show(c);
        assertEquals("001", shown(fm));
        // Showing by class shows every tab of that class, here both a and c.
        tabs.show(Tab.class);
        assertEquals("101", shown(fm));
        tabs.hide(c);
        assertEquals("100", shown(fm));
        tabs.hide(Tab.class);
        assertEquals("000", shown(fm));
        tabs.show(Other.class);
        // Hiding by index 1 hides the Other tab that was just shown.
        tabs.hide(1);
        assertEquals("000", shown(fm));

        tabs.show(Tab.class);
        tabs.remove(c); // c is left as it is from now on
        tabs.show(Other.class);
        // c was shown, then removed from the manager; show(Other.class) hides a but leaves c
        // visible, so removed tabs are no longer hidden.
        assertEquals("011", shown(fm));
        tabs.remove(0);
        tabs.show(Tab.class);
        // Index 0 was a; with no Tab left in the manager, show(Tab.class) shows nothing but still
        // hides Other.
        assertEquals("001", shown(fm));
        tabs.remove(Other.class);
        tabs.show(Other.class);
        // Once Other is removed, showing it changes nothing. All three fragments stay in the
        // FragmentManager throughout.
        assertEquals("001", shown(fm));
    }

    /**
     * Takes the mode first and the size second, the reverse of makeMeasureSpec.
     */
    private static int spec(int mode, int size) {
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    @Test
    public void viewsMeasureDrawAndInflate() {
        Context ctx = RuntimeEnvironment.getApplication();
        DpView dp = new DpView(ctx) {
            @Override
            protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
            }

            @Override
            protected int getMeasureHeight() {
                return 30;
            }

            @Override
            protected int getMeasureWidth() {
                return 40;
            }
        };
        dp.setMinimumWidth(7);
        dp.measure(spec(MeasureSpec.EXACTLY, 100), spec(MeasureSpec.AT_MOST, 200));
        // An EXACTLY width of 100 is replaced by getMeasureWidth's 40, while an AT_MOST height
        // keeps the full 200; viewWidth and viewHeight hold the same pair.
        assertArrayEquals(new int[]{40, 200, 40, 200}, new int[]{dp.getMeasuredWidth(), dp.getMeasuredHeight(), dp.viewWidth, dp.viewHeight});
        dp.measure(spec(MeasureSpec.UNSPECIFIED, 100), spec(MeasureSpec.EXACTLY, 5));
        // An UNSPECIFIED width falls back to the minimum width 7, and an EXACTLY height of 5
        // becomes getMeasureHeight's 30.
        assertArrayEquals(new int[]{7, 30}, new int[]{dp.getMeasuredWidth(), dp.getMeasuredHeight()});
        dp.layout(5, 6, 300, 300);
        // Layout keeps the measured 7x30 instead of the 295x294 the given bounds would give.
        assertArrayEquals(new int[]{5, 6, 7, 30}, new int[]{dp.getLeft(), dp.getTop(), dp.getWidth(), dp.getHeight()});

        StatusBarPaddingView bar = new StatusBarPaddingView(ctx);
        bar.measure(spec(MeasureSpec.EXACTLY, 300), spec(MeasureSpec.EXACTLY, 500));
        int statusBar = ctx.getResources().getDimensionPixelSize(ctx.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The spacer's height is the system status_bar_height dimension, whatever size it is
        // offered.
        assertArrayEquals(new int[]{300, statusBar}, new int[]{bar.getMeasuredWidth(), bar.getMeasuredHeight()});
        assertEquals(true, statusBar > 0);

        VisualizerFFTView fft = new VisualizerFFTView(ctx);
        byte[] bytes = new byte[96];
        bytes[0] = -20;
        bytes[2] = 3;
        bytes[3] = 4;
        bytes[4] = -128; // a magnitude past 127 is drawn full height
        bytes[5] = -128;
        // The 96 bytes form 48 pairs, so 48 bars are drawn, each as 4 floats, 192 in all.
        fft.updateVisualizer(bytes);
        fft.layout(0, 0, 480, 200);
        float[][] lines = new float[1][];
        // This Canvas keeps the points passed to drawLines so the bars can be checked as numbers.
        fft.draw(new Canvas() {
            @Override
            public void drawLines(float[] pts, Paint paint) {
                lines[0] = pts;
            }
        });
        // Each bar is 10 px wide (480/48) with its centre at 5 + 10i. The heights are 20 from
        // (-20, 0), 5 from (3, 4) since √(9+16) = 5, and 127 for (-128, -128), giving a top of 200
        // − 127 = 73. The zero pair gives an empty bar.
        assertArrayEquals(new float[]{5, 200, 5, 180, 15, 200, 15, 195, 25, 200, 25, 73, 35, 200, 35, 200}, Arrays.copyOf(lines[0], 16), 0);
        // Floats 188 to 191 are the 48th bar, centred at x = 475.
        assertArrayEquals(new float[]{475, 200, 475, 200}, Arrays.copyOfRange(lines[0], 188, 192), 0);

        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.scrollbars, "vertical|horizontal")
                .addAttribute(android.R.attr.text, "hi").build();
        // Both views turn off the scrollbars that the attributes ask for and never over-scroll.
        for (View v : new View[]{new DpRecyclerView(ctx, attrs), new DpScrollView(ctx, attrs)}) {
            assertFalse(v.isVerticalScrollBarEnabled() || v.isHorizontalScrollBarEnabled());
            assertEquals(View.OVER_SCROLL_NEVER, v.getOverScrollMode());
        }
        // The text attribute still reaches DpTextView and DpEditView.
        assertEquals("hi", new DpTextView(ctx, attrs).getText().toString());
        assertEquals("hi", new DpEditView(ctx, attrs).getText().toString());
    }
}
