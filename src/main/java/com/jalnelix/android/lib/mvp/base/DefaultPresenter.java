package com.jalnelix.android.lib.mvp.base;

/**
 * The presenter of screens that keep their logic to themselves.
 */
public class DefaultPresenter<V extends MvpView> extends MvpBasePresenter<V> {
}
