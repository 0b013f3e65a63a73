package com.fenvolin.qualator.buyer.presenter;

import java.lang.ref.WeakReference;

/**
 * A presenter with its view: held weakly, so a closed page is not kept alive, and let go when the page
 * is destroyed.
 */
public abstract class BasePresenter<V> implements Presenter {

    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = view == null ? null : new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /** The view, or null once it is gone. */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    @Override
    public void onDestroy() {
        detachView();
    }
}
