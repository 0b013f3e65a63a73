package com.jalnelix.expcommunity.mvpbase.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;

/**
 * Makes the presenter when the fragment is created, attaches the view while the fragment's view
 * exists and drops the presenter when the fragment goes, unless the fragment is retained.
 */
public class FragmentDelegateImpl<V extends MvpView, P extends MvpPresenter<V>> implements FragmentDelegate<V, P> {
    private final MvpDelegateCallback<V, P> callback;

    public FragmentDelegateImpl(MvpDelegateCallback<V, P> callback) {
        if (callback == null) {
            throw new NullPointerException("MvpDelegateCallback is null");
        }
        this.callback = callback;
    }

    private P presenter() {
        P presenter = callback.getPresenter();
        if (presenter == null) {
            presenter = callback.createPresenter();
            callback.setPresenter(presenter);
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        P presenter = presenter();
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        if (!callback.shouldInstanceBeRetained()) {
            callback.setPresenter(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        P presenter = presenter();
        if (presenter != null) {
            presenter.attachView(callback.getMvpView());
        }
    }

    @Override
    public void onDestroyView() {
        P presenter = callback.getPresenter();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        P presenter = callback.getPresenter();
        if (presenter != null && savedInstanceState != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        P presenter = callback.getPresenter();
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    // The presenter has no part in these steps of the lifecycle.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onAttach(Activity activity) {
    }

    @Override
    public void onDetach() {
    }
}
