package com.fenvolin.qualator.buyer.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * A page of a view pager with its presenter: the presenter from providePresenter is attached to
 * the page (when the page is its view) from creation to destruction, and onFragmentVisible runs
 * each time the page comes into sight, while resumed and shown by the pager.
 */
public abstract class ViewPagerFragment extends Fragment {
    private MvpPresenter presenter;

    public abstract MvpPresenter providePresenter();

    public MvpPresenter getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = providePresenter();
        if (presenter != null && this instanceof MvpView) {
            presenter.attachView((MvpView) this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    protected void onFragmentVisible() {
    }
}
