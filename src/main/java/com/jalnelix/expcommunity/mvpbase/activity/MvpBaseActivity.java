package com.jalnelix.expcommunity.mvpbase.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.mvpbase.delegate.MvpDelegateCallback;

/**
 * The activity form of MvpBaseFragment: the presenter is made when the activity is created, gets
 * the activity as its view and its saved state, and lets the view go when the activity is destroyed.
 */
public abstract class MvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseActivity
        implements MvpDelegateCallback<V, P>, MvpView {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
            presenter.attachView(getMvpView());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (presenter != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        if (!shouldInstanceBeRetained()) {
            presenter = null;
        }
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * Unchecked cast: a subclass must itself implement V.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public V getMvpView() {
        return (V) this;
    }

    /**
     * An activity keeps no presenter across its own recreation.
     */
    @Override
    public boolean shouldInstanceBeRetained() {
        return false;
    }
}
