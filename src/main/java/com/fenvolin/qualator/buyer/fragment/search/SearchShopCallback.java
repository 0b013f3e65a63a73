package com.fenvolin.qualator.buyer.fragment.search;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.search.SearchShopDetail;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.search.model.response.ShopSearchResult;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a shop search of {@link SearchShopResultFragment}: action 0 (a new search) replaces the
 * rows, action 1 adds the next page; the shop cards of the answer become its rows.
 */
final class SearchShopCallback extends ThorCallback<ShopSearchResult> {
    private final SearchShopResultFragment fragment;
    private final Fragment owner;
    private final int action;

    SearchShopCallback(SearchShopResultFragment fragment, Fragment owner, int action) {
        this.fragment = fragment;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onSuccess(ThorStatus status, ShopSearchResult result) {
        if (!owner.isAdded() || fragment.listView == null) {
            return;
        }
        List<SearchShopDetail> found = new ArrayList<>();
        if (result != null && result.viewContainer != null) {
            for (SearchShopBean bean : result.viewContainer) {
                if (bean != null && bean.shopInfo != null) {
                    SearchShopDetail detail = new SearchShopDetail();
                    detail.setShopId(bean.shopInfo.shopId);
                    detail.setShopName(bean.shopInfo.shopName);
                    detail.setSpoor(bean.shopInfo.spoor);
                    found.add(detail);
                }
            }
        }
        if (action == 0) {
            fragment.adapter.clear();
        }
        fragment.adapter.addData(found);
        fragment.pageNumber++;
        if (fragment.adapter.getCount() == 0) {
            fragment.listView.onAutoLoadingFinish();
            fragment.showEmptyView();
            return;
        }
        fragment.showList();
        if (found.isEmpty()) {
            fragment.listView.onAutoLoadingFinish();
            fragment.listView.getRefreshableView().addFooterView(fragment.emptyView);
        } else {
            fragment.listView.onRefreshComplete();
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (!owner.isAdded() || fragment.listView == null) {
            return;
        }
        fragment.onSearchError(new Status(e.getCode(), e.getMessage(), e.getDescription()), action);
    }
}
