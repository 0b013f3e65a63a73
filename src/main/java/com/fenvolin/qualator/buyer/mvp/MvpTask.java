package com.fenvolin.qualator.buyer.mvp;

import com.fenvolin.qualator.buyer.presenter.Presenter;

/**
 * A presenter that a page of the task version collects (collectTasks): it follows the page's life as
 * the page's other presenters do.
 */
public interface MvpTask extends Presenter {
}
