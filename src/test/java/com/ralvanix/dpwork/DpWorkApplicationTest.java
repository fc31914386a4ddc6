/*
 * Checks through Robolectric that the annotations on a test application subclass set up language,
 * display density, crash reporting, a stored data field and a network client. The Config
 * annotation makes the runner build App, so its startup has already read those annotations when
 * each test begins. The tests then read the static fields and library state that startup left
 * behind. The second test stores a Bean and calls bindDataBase again to see the field replaced.
 * The third throws on a background thread and checks that the main looper still runs.
 */
package com.ralvanix.dpwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;

import com.prohua.dove.Dove;
import com.ralvanix.dpwork.annotation.DpBugly;
import com.ralvanix.dpwork.annotation.DpCrash;
import com.ralvanix.dpwork.annotation.DpDataBase;
import com.ralvanix.dpwork.annotation.DpDensity;
import com.ralvanix.dpwork.annotation.DpLandscape;
import com.ralvanix.dpwork.annotation.DpLang;
import com.ralvanix.dpwork.annotation.net.DoveInit;
import com.ralvanix.dpwork.lang.MultiLanguageUtil;
import com.ralvanix.dpwork.util.ShPrefUtil;
import com.tencent.bugly.Bugly;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** J12: the application's annotations, read by DpWorkApplication.onCreate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DpWorkApplicationTest.App.class)
public class DpWorkApplicationTest {

    /**
     * Serializable, because the second test stores it through ShPrefUtil.setSerializable and
     * expects it read back into App.bean.
     */
    public static class Bean implements Serializable {
        public int n;
    }

    @DpLang(2)
    @DpDensity(100)
    @DpLandscape
    @DpBugly("bugly-id")
    @DpCrash
    public static class App extends DpWorkApplication {
        @DpDataBase(Bean.class)
        public static Bean bean;

        /**
         * The assertions below expect only a→b and k→v from these global params, and only h→1 from
         * the headers, where "bad" has no colon.
         */
        @DoveInit(url = "http://api.test/", interfaceClass = Runnable.class, globalParams = {"a:b:c", "k:v", "none", "x:y"},
                headers = {"h:1", "bad"}, connectTime = 5, disConnectTime = 7)
        public static Dove dove;
    }

    @Test
    public void annotationsConfigureTheApplication() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(App.bean);

        assertEquals(2, MultiLanguageUtil.getInstance().getLanguageType());
        // @DpLang(2) is expected to select English both in MultiLanguageUtil and in the resources'
        // first locale.
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Width divided by density gives the width in dp; with @DpDensity(100) it must come out at
        // 200, within half a unit.
        assertEquals(200f, metrics.widthPixels / metrics.density, 0.5f);

        assertEquals("bugly-id", Bugly.appId);

        Map<String, String> params = new HashMap<>();
        params.put("a", "b");
        params.put("k", "v");
        assertEquals(params, App.dove.nest.globalParams);
        assertEquals(Map.of("h", "1"), App.dove.nest.headers);
        assertEquals("http://api.test/", App.dove.nest.baseUrl);
        assertSame(Runnable.class, App.dove.nest.interfaceClass);
        assertEquals(5, App.dove.nest.connectTime);
        assertEquals(7, App.dove.nest.disconnectTime);
    }

    @Test
    public void dataBaseFieldTakesTheStoredObject() {
        App app = (App) RuntimeEnvironment.getApplication();
        Bean fresh = App.bean;
        assertEquals(0, fresh.n);
        Bean stored = new Bean();
        stored.n = 7;
        ShPrefUtil.setSerializable(stored);
        // Running bindDataBase again rereads the @DpDataBase field from storage, so a new instance
        // with n = 7 replaces the fresh one, whose n was 0.
        app.bindDataBase(app);
        assertNotSame(fresh, App.bean);
        assertEquals(7, App.bean.n);
    }

    @Test
    public void crashCaptureReportsAnExceptionAndTheAppLivesOn() throws Exception {
        RuntimeException boom = new RuntimeException("boom");
        // No handler catches this exception on its own thread, so it reaches the default uncaught
        // handler that @DpCrash installed.
        Thread thread = new Thread(() -> {
            throw boom;
        });
        thread.start();
        thread.join();
        boolean[] ran = {false};
        // A task posted to the main looper still runs after the crash, which shows the app kept
        // going.
        new android.os.Handler(Looper.getMainLooper()).post(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
        // The crash handler is expected to log the very same exception object under the
        // AndroidRuntime tag.
        assertTrue(ShadowLog.getLogsForTag("AndroidRuntime").stream().anyMatch(log -> log.throwable == boom));
        // The default handler is cleared so that later tests in the same JVM do not run with this
        // one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
