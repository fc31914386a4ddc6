package com.ralvanix.shuipin.base;

import com.ralvanix.dpwork.base.BaseScreen;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The app's screen: binds the screen's ButterKnife _ViewBinding to the inflated view, then runs
 * init().
 */
public abstract class TBaseScreen extends BaseScreen {

    private Unbinder unbinder;

    /**
     * 屏幕初始化，视图已绑定
     */
    public abstract void init();

    @Override
    protected void initView() {
        unbinder = ButterKnife.bind(this, superView);
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
