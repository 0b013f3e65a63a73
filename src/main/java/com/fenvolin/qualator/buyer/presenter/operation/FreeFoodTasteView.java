package com.fenvolin.qualator.buyer.presenter.operation;

import android.content.Intent;

import com.fenvolin.qualator.buyer.adapter.operation.TasteAdapter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteHeaderView;

/**
 * The free tasting page as its list presenters drive it.
 */
public interface FreeFoodTasteView {
    /** Empties the list and shows it refreshing. */
    void resetList();

    void onLoadFinished(boolean hasMore);

    /** Has the list bind its rows again. */
    void postRefresh();

    void onNetworkError();

    void onEmpty();

    void onLoadFailed();

    void onError(boolean replaceIntent, String text);

    void onContentReady();

    void showLoadingDialog();

    void dismissLoadingDialog();

    void completeRefresh();

    /** Loads the tasting again from its first page. */
    void reload();

    void startPage(Intent intent);

    TasteAdapter getTasteAdapter();

    FreeFoodTasteHeaderView getHeaderView();
}
