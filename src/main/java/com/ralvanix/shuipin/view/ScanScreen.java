/*
 * Spins the scan image with a linear 0–360° rotation lasting 1000 ms per turn, repeated by
 * repeatCount(2); when the animation stops, this screen is replaced with MainScreen.
 */
package com.ralvanix.shuipin.view;

import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;

import com.ralvanix.dpwork.annotation.DpLayout;
import com.ralvanix.dpwork.annotation.DpStatus;
import com.ralvanix.shuipin.R;
import com.ralvanix.shuipin.base.TBaseScreen;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

@DpStatus(blackFont = true)
@DpLayout(R.layout.scan_screen)
public class ScanScreen extends TBaseScreen {

  @BindView(R.id.scanView)
  ImageView scanView;

  @Override
  public void init() {
    ViewAnimator.animate(scanView)
        .rotation(0f, 360f)
        .interpolator(new LinearInterpolator())
        .duration(1000)
        .repeatCount(2)
        .onStop(new AnimationListener.Stop() {
          @Override
          public void onStop() {
            // openAndClose is posted to the UI thread, so the switch to MainScreen runs there
            // whichever thread delivers the stop callback.
            _dpActivity.runOnUiThread(() -> openAndClose(new MainScreen()));
          }
        })
        .start();
  }
}
