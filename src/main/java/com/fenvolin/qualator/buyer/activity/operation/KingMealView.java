package com.fenvolin.qualator.buyer.activity.operation;

import com.fenvolin.qualator.buyer.adapter.operation.KingMealListAdapter;
import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;
import com.fenvolin.qualator.buyer.view.operation.KingMealListHeaderView;

/**
 * The king-meal list page as its presenter and the sign-up dialog's presenter drive it.
 */
public interface KingMealView extends MvpView {
    /** Binds the row of this shop's meal again. */
    void updateItemView(String kingMealId, String shopId);

    /** Empties the list and shows it refreshing. */
    void resetList();

    void onLoadFinished(boolean hasMore);

    /** Has the list bind its rows again. */
    void postRefresh();

    void showLoading();

    void showEmpty();

    void showNoResult();

    void showError(boolean isNetWorkInvalid, String errorMsg);

    void showContent();

    void showSignUpProgress();

    void dismissSignUpProgress();

    /** Shows the list refreshing again. */
    void refreshList();

    /** Loads the album again from its first page. */
    void reloadData();

    KingMealListAdapter getListAdapter();

    /** Opens the sign-up dialog for this meal of the album, telling it whether the buyer is signed in. */
    void showSignUp(KingMealItem item, String kingMealId, boolean circulate);

    KingMealListHeaderView getHeader();

    void showCheckingProgress();

    void dismissCheckingProgress();
}
