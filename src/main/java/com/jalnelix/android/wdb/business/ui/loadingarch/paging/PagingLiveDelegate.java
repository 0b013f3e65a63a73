package com.jalnelix.android.wdb.business.ui.loadingarch.paging;

import androidx.lifecycle.MutableLiveData;

/**
 * The live data a paged screen observes: its page state, the refreshed data (R) and each page
 * loaded more (L).
 */
public class PagingLiveDelegate<R, L> {
    private final MutableLiveData<PagingPageState> pageState = new MutableLiveData<>();
    private final MutableLiveData<R> refreshData = new MutableLiveData<>();
    private final MutableLiveData<L> loadMoreData = new MutableLiveData<>();

    public MutableLiveData<PagingPageState> getPageStateLiveData() {
        return pageState;
    }

    public MutableLiveData<R> getRefreshLiveData() {
        return refreshData;
    }

    public MutableLiveData<L> getLoadMoreLiveData() {
        return loadMoreData;
    }
}
