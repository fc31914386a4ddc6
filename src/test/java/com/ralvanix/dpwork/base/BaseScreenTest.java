/*
 * Drives the app's MainActivity through a long sequence of BaseScreen navigation calls and checks
 * the fragment stack after each one. A and B are small screens on the logo layout. A gets a
 * presenter through @DpIPresenter and counts back presses; B is a child screen that also carries
 * the dark-font status flag. top idles the main looper, compares the fragment classes with an
 * expected list and returns the top screen, so every step checks the stack, the screen's data and
 * the status bar. The same test then covers the 300 ms throttle, runUi thread hopping, resource
 * helpers, the language restart and permission callbacks.
 */
package com.ralvanix.dpwork.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvanix.dpwork.annotation.DpChild;
import com.ralvanix.dpwork.annotation.DpIPresenter;
import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.annotation.DpStatus;
import com.ralvanix.dpwork.data.BaseData;
import com.ralvanix.dpwork.mvp.IMvp;
import com.ralvanix.shuipin.R;
import com.ralvanix.shuipin.core.MainActivity;
import com.ralvanix.shuipin.host.AppHost;
import com.ralvanix.shuipin.util.BunUtil;
import com.ralvanix.shuipin.view.MainScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J14: screens opened, closed and served by BaseScreen in the app's own activity. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    /**
     * Keeps the view handed to line, so the test can check that the presenter was linked to its
     * own screen.
     */
    public static class P implements IMvp.MvpPresenter {
        IMvp.MvpView view;

        @Override
        public void line(IMvp.MvpView mvpView) {
            view = mvpView;
        }
    }

    @DpLayout(R.layout.logo_screen)
    public static class A extends BaseScreen {
        @DpIPresenter(P.class)
        public P p;
        /**
         * Counts onBack calls; super.onBack still runs, so the screen closes as usual.
         */
        int backs;

        @Override
        protected void initView() {
        }

        @Override
        public void onBack() {
            backs++;
            super.onBack();
        }
    }

    @DpChild
    @DpStatus(blackFont = true)
    @DpLayout(R.layout.logo_screen)
    public static class B extends BaseScreen {
        @Override
        protected void initView() {
        }

        @Override
        public boolean isSwipe() {
            return true;
        }
    }

    @After
    public void stopScan() {
        BunUtil.stop(); // the scan the app started, so that no later test meets it
    }

    private MainActivity act;

    private BaseScreen top(Class<?>... stack) {
        // Pending fragment transactions run on the main looper, so it is idled before the stack is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> now = new ArrayList<>();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            now.add(f.getClass());
        }
        assertEquals(Arrays.asList(stack), now);
        return (BaseScreen) act.getTopFragment();
    }

    private boolean darkFont() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status-bar content, so a set flag means a
        // dark font.
        return (act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void screensOpenCloseAndServe() throws Exception {
        act = AppHost.launch(screen -> { }).get();
        // LogoScreen's 2 s timer leads on to MainScreen: that is let happen first, not amid the steps below.
        AppHost.runUntil(() -> act.getTopFragment() instanceof MainScreen);
        BaseScreen root = (BaseScreen) act.getTopFragment();
        BaseData d1 = new BaseData(), d2 = new BaseData();
        // MainScreen shows a dark status-bar font.
        assertEquals(true, darkFont());

        root.open(A.class, d1);
        root.open(B.class); // within 300 ms of the last accepted action
        A a1 = (A) top(MainScreen.class, A.class);
        // open hands over the data object itself, links the presenter to the screen and sets
        // mvpPresenter to it; for a non-child screen superView is the view itself.
        assertSame(d1, a1.baseData);
        assertSame(a1, a1.p.view);
        assertSame(a1.p, a1.mvpPresenter);
        assertSame(a1.superView, a1.getView());
        // A carries no dark-font flag, so opening it turns the font light.
        assertEquals(false, darkFont());

        a1.open(A.class); // same class as the top
        a1.open(new A(), d2);
        a1.doubleOpen(A.class);
        a1.doubleOpen(new A()); // throttled
        // Of the four calls above, only one screen is added, and it holds no data.
        BaseScreen a2 = top(MainScreen.class, A.class, A.class);
        assertNull(a2.baseData);
        // This call adds a third A that holds d2.
        a2.doubleOpen(new A(), d2);
        BaseScreen a3 = top(MainScreen.class, A.class, A.class, A.class);
        assertSame(d2, a3.baseData);
        a3.openAndClose(new B()); // hands its own data on
        BaseScreen b1 = top(MainScreen.class, A.class, A.class, B.class);
        assertSame(d2, b1.baseData);
        assertNotSame(b1.superView, b1.getView());
        assertSame(b1.superView, ((ViewGroup) b1.getView()).getChildAt(0));
        assertEquals(false, darkFont()); // a child keeps its parent's status bar
        b1.openAndClose(A.class, d1);
        BaseScreen a4 = top(MainScreen.class, A.class, A.class, A.class);
        assertSame(d1, a4.baseData);
        // Opens B and closes every screen above MainScreen; false keeps MainScreen itself, leaving
        // MainScreen, B.
        a4.openAndCloseTo(B.class, MainScreen.class, false);
        BaseScreen b2 = top(MainScreen.class, B.class);
        // With true, the target B is closed as well, so A replaces it and receives d2.
        b2.openAndCloseTo(new A(), B.class, true, d2);
        A a5 = (A) top(MainScreen.class, A.class);
        assertSame(d2, a5.baseData);

        a5.open(new B());
        a5.close(); // throttled
        top(MainScreen.class, A.class, B.class);
        // Sleeps past the 300 ms window so the next close is accepted.
        Thread.sleep(350);
        // close on a5 removes the B above it; closeEx then removes a5 itself.
        a5.close();
        top(MainScreen.class, A.class);
        a5.closeEx();
        top(MainScreen.class);
        assertEquals(true, darkFont()); // shown again, its own font comes back
        root.open(A.class);
        A a6 = (A) top(MainScreen.class, A.class);
        // The back press reaches the top screen's onBack once, and its super call closes it.
        act.onBackPressed();
        top(MainScreen.class);
        assertEquals(1, a6.backs);

        List<String> ran = new ArrayList<>();
        root.runUi(() -> ran.add("first"));
        // A runUi call from another thread runs its task on the main looper once that looper is
        // idled.
        Thread t = new Thread(() -> root.runUi(() -> ran.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other")));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main"), ran);
        ran.clear();
        root.runUi(() -> { // a task stored from another thread while this one runs still gets its turn
            Thread u = new Thread(() -> root.runUi(() -> ran.add("second")));
            u.start();
            try {
                u.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ran.add("first");
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second"), ran);

        // lang, color and bit read the app's string, color and drawable resources through the
        // screen.
        assertEquals("水平仪遥控", root.lang(R.string.app_name));
        assertEquals(0xFF212121, root.color(R.color.app_text));
        assertEquals(true, root.bit(R.drawable.logo_placeholder).getWidth() > 0);
        // createView inflates the layout without attaching it to any parent.
        View made = root.createView(R.layout.logo_screen);
        assertNull(made.getParent());
        // setLang stores the language and restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, as
        // the started intent shows.
        root.setLang(root, 2);
        assertEquals(2, root.getLang());
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Boolean> grants = new ArrayList<>();
        root.initPermissions(grants::add, Manifest.permission.BLUETOOTH);
        root.initPermissions(grants::add, Manifest.permission.BLUETOOTH, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The first callback gets true; the second gets false once the answer arrives with one
        // denial among its two permissions.
        assertEquals(Arrays.asList(true, false), grants);
    }
}
