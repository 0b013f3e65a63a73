package com.jalnelix.android.lib.mvp.presenter;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * A screen's presenter (see {@link MvpPresenter}).
 */
public interface Presenter<V extends MvpView> extends MvpPresenter<V> {
}
