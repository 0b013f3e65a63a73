package com.fenvolin.qualator.buyer.pagemodel;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;

/**
 * A page's model: a presenter that reports to the page through its callback.
 */
public abstract class PageModel<C> extends BasePresenter<C> {

    public void setCallback(C callback) {
        attachView(callback);
    }

    public C getCallback() {
        return getView();
    }
}
