package com.jalnelix.android.lib.mvp;

import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * A presenter-driven fragment whose presenter, when it observes lifecycles, follows the
 * fragment's lifecycle from onCreate to onDestroy.
 */
public abstract class LifecycleMvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getPresenter() instanceof LifecycleObserver) {
            getLifecycle().addObserver((LifecycleObserver) getPresenter());
        }
    }

    @Override
    public void onDestroy() {
        if (getPresenter() instanceof LifecycleObserver) {
            getLifecycle().removeObserver((LifecycleObserver) getPresenter());
        }
        super.onDestroy();
    }
}
