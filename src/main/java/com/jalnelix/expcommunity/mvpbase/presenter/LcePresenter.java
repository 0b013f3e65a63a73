package com.jalnelix.expcommunity.mvpbase.presenter;

import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.jalnelix.expcommunity.mvpbase.view.LceView;

/**
 * A presenter of an LceView.
 */
public interface LcePresenter<V extends LceView> extends MvpPresenter<V> {
}
