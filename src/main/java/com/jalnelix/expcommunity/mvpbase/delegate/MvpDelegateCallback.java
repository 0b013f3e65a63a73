package com.jalnelix.expcommunity.mvpbase.delegate;

import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;

/**
 * What a delegate needs from its fragment: the presenter, made once and kept, and the view to
 * attach to it.
 */
public interface MvpDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> {
    P createPresenter();

    P getPresenter();

    void setPresenter(P presenter);

    V getMvpView();

    boolean shouldInstanceBeRetained();
}
