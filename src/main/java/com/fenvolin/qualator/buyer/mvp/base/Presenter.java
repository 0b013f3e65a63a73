package com.fenvolin.qualator.buyer.mvp.base;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The presenter of an MVP fragment or dialog. The fragment creates it, hands it its arguments and saved
 * state, attaches its view while the view exists and asks it to save its state; a presenter overrides
 * the steps it needs. The view is held weakly.
 */
public abstract class Presenter<V extends MvpView> {

    private WeakReference<V> viewRef;

    /** Called once, right after the fragment made the presenter. */
    public void create() {
    }

    public void initArguments(Bundle arguments) {
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void attachView(V view) {
        viewRef = view == null ? null : new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /** The view, or null while none is attached. */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
