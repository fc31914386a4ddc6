/*
 * Shows the logo layout; init schedules a single 2000 ms Timer task, and its background thread
 * hands openAndClose to the UI thread so this screen is replaced by ScanScreen.
 */
package com.ralvanix.shuipin.view;

import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.annotation.DpMainScreen;
import com.ralvanix.dpwork.annotation.DpStatus;
import com.ralvanix.shuipin.R;
import com.ralvanix.shuipin.base.TBaseScreen;

import java.util.Timer;
import java.util.TimerTask;

@DpStatus(blackFont = true)
@DpMainScreen
@DpLayout(R.layout.logo_screen)
public class LogoScreen extends TBaseScreen {

  @Override
  public void init() {
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        _dpActivity.runOnUiThread(() -> openAndClose(new ScanScreen()));
      }
    }, 2000);
  }
}
