/*
 * Binds the single scanView field from the layout and sets it back to null on unbind. A missing or
 * wrongly typed view throws, and a second unbind throws IllegalStateException.
 */
package com.ralvanix.shuipin.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvanix.shuipin.R;

public class ScanScreen_ViewBinding implements Unbinder {
  private ScanScreen target;

  public ScanScreen_ViewBinding(ScanScreen target, View source) {
    this.target = target;

    target.scanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'scanView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScanScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanView = null;
  }
}
