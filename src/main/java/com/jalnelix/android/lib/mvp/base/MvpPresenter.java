package com.jalnelix.android.lib.mvp.base;

/**
 * The logic behind a screen: the screen attaches itself when created and detaches when destroyed.
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();
}
