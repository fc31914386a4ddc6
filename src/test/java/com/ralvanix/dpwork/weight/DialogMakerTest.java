// J15: the loading box (DialogMaker) through BaseScreen.showDia / disDia, nested.
package com.ralvanix.dpwork.weight;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.ralvanix.dpwork.R;
import com.ralvanix.dpwork.base.BaseScreen;
import com.ralvanix.shuipin.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogMakerTest {

    @After
    public void settle() throws InterruptedException {
        // After each test, lets the launched app settle so its work does not run into the next
        // test.
        AppHost.settle();
    }

    @Test
    public void loadingBoxStaysUntilTheLastDisDia() {
        List<BaseScreen> screens = new ArrayList<>();
        // launch passes each screen it shows to the callback; the first one is the screen that
        // gets the dialog.
        AppHost.launch(s -> screens.add((BaseScreen) s));
        BaseScreen screen = screens.get(0);
        screen.showDia("载入");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals("载入", ((TextView) box.findViewById(R.id.dialog_content_tv)).getText().toString());
        // A nested showDia reuses the dialog that is already open rather than opening a second
        // one.
        screen.showDia("再载入");
        assertSame(box, ShadowDialog.getLatestDialog());
        // Two showDia calls need two disDia calls: the first leaves the box showing and only the
        // second closes it.
        screen.disDia();
        assertTrue(box.isShowing());
        screen.disDia();
        assertFalse(box.isShowing());
    }
}
