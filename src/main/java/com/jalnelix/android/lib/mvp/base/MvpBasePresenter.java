package com.jalnelix.android.lib.mvp.base;

import java.lang.ref.WeakReference;

/**
 * A presenter that holds its screen weakly, so a late answer never keeps a closed screen alive;
 * check {@link #isViewAttached()} before using {@link #getView()}.
 */
public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = view == null ? null : new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /** The attached screen; null once it is detached or gone. */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
