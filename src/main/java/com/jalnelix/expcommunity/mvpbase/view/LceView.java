package com.jalnelix.expcommunity.mvpbase.view;

import com.fenvolin.qualator.buyer.mvp.base.MvpView;

/**
 * A view that switches between loading, content, error and empty states.
 */
public interface LceView extends MvpView {
    /**
     * @param state -1 error, 0 loading, 1 content, 2 no data
     */
    void showViewByState(int state);
}
