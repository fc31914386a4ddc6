package com.ralvanix.dpwork.mvp;

/**
 * MVP pair: screens are views, presenters are linked to their view.
 */
public interface IMvp {

    interface MvpView {
    }

    interface MvpPresenter {
        void line(MvpView mvpView);
    }
}
