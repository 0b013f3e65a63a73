package com.jalnelix.android.lib.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * An activity driven by a presenter: the presenter is made and given the activity in onCreate
 * and let go in onDestroy. The activity must implement V.
 */
public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity
        implements MvpView {
    private P presenter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
