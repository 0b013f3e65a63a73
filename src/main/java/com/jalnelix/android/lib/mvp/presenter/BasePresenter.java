package com.jalnelix.android.lib.mvp.presenter;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * The plain presenter (see {@link MvpBasePresenter}).
 */
public class BasePresenter<V extends MvpView> extends MvpBasePresenter<V> implements Presenter<V> {
}
