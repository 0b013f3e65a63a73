package com.fenvolin.qualator.buyer.activity.search;

import com.fenvolin.qualator.buyer.model.productsearch.Navigations;
import com.fenvolin.qualator.buyer.model.productsearch.RespSearchItemResult;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;

/**
 * Answer of a goods search of {@link SearchProductResultActivity}: load type 0 (a new search)
 * replaces the rows, the brands, categories, tags and the search's note; another type adds the next
 * page. The page hears a failed new search through {@link #onError} and the kind of results through
 * {@link #onPageType}.
 */
abstract class SSVapCallback extends ThorCallback<RespSearchItemResult> {
    private final SearchProductResultActivity activity;
    private final int loadType;

    SSVapCallback(SearchProductResultActivity activity, int loadType) {
        this.activity = activity;
        this.loadType = loadType;
    }

    protected abstract void onError(Status status);

    protected abstract void onPageType(String type);

    @Override
    public void onSuccess(ThorStatus status, RespSearchItemResult result) {
        if (activity.isFinishing()) {
            return;
        }
        activity.canFilter = true;
        ArrayList<SearchItem> rows = result != null && result.getViewDatas() != null
                ? result.getViewDatas() : new ArrayList<SearchItem>();
        if (loadType == 0) {
            Navigations navigations = result != null ? result.getNavigations() : null;
            activity.setBrandList(navigations != null && navigations.getBrands() != null
                    ? navigations.getBrands() : new ArrayList<>());
            activity.setCategoryList(navigations != null && navigations.getCategories() != null
                    ? navigations.getCategories() : new ArrayList<>());
            activity.onTagsLoaded(result != null ? result.getTags() : null);
            activity.adapter.clear();
            activity.setSuggestText(result != null ? result.getSearchDesc() : null);
            onPageType(result != null ? result.getStrategyType() : null);
        }
        activity.onItemsLoaded(rows);
        activity.pageIndex++;
        if (loadType == 0) {
            activity.onFilterApplied(activity.filterInfo);
            activity.showSuggestArea();
            if (activity.adapter.getItems().isEmpty()) {
                activity.showEmptyState();
                return;
            }
            activity.recyclerView.setSelection(0);
        }
        activity.showResultList();
        activity.commitBackFailedEvent();
    }

    @Override
    public void onFailure(ThorException e) {
        if (activity.isFinishing()) {
            return;
        }
        activity.canFilter = true;
        activity.recyclerView.onRefreshComplete();
        Status status = new Status(e.getCode(), e.getMessage(), e.getDescription());
        if (loadType == 0) {
            onError(status);
        } else {
            activity.recyclerView.loadMoreFail(null);
        }
    }
}
