/*
 * Fills MainScreen's nine view fields from the inflated layout by id and clears them on unbind.
 * findRequiredViewAsType throws if a view is missing or has another type, and the error names the
 * field.
 */
package com.ralvanix.shuipin.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvanix.shuipin.R;

public class MainScreen_ViewBinding implements Unbinder {
  private MainScreen target;

  public MainScreen_ViewBinding(MainScreen target, View source) {
    this.target = target;

    target.dianTv = Utils.findRequiredViewAsType(source, R.id.dianTv, "field 'dianTv'", TextView.class);
    target.dianView = Utils.findRequiredViewAsType(source, R.id.dianView, "field 'dianView'", LinearLayout.class);
    target.jianTouch = Utils.findRequiredViewAsType(source, R.id.jianTouch, "field 'jianTouch'", ImageView.class);
    target.jiaTouch = Utils.findRequiredViewAsType(source, R.id.jiaTouch, "field 'jiaTouch'", ImageView.class);
    target.outTouch = Utils.findRequiredViewAsType(source, R.id.outTouch, "field 'outTouch'", ImageView.class);
    target.hTouch = Utils.findRequiredViewAsType(source, R.id.hTouch, "field 'hTouch'", ImageView.class);
    target.vTouch = Utils.findRequiredViewAsType(source, R.id.vTouch, "field 'vTouch'", ImageView.class);
    target.nowMac = Utils.findRequiredViewAsType(source, R.id.nowMac, "field 'nowMac'", TextView.class);
    target.guoLvMac = Utils.findRequiredViewAsType(source, R.id.guoLvMac, "field 'guoLvMac'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is nulled before the fields are cleared, so unbind works once and a second call
    // throws IllegalStateException. After that, none of these fields points to a view.
    MainScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dianTv = null;
    target.dianView = null;
    target.jianTouch = null;
    target.jiaTouch = null;
    target.outTouch = null;
    target.hTouch = null;
    target.vTouch = null;
    target.nowMac = null;
    target.guoLvMac = null;
  }
}
