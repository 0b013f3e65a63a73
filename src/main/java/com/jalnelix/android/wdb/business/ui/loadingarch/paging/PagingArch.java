package com.jalnelix.android.wdb.business.ui.loadingarch.paging;

import androidx.annotation.NonNull;

/**
 * Runs the paging of a screen: refresh and load more ask the callback for a fetcher, and the
 * answers go to the live data of the delegate (state loading, then normal, empty or error). A
 * load more waits while a request is running and stops once the callback says the data is
 * complete.
 */
public class PagingArch<R, L> {
    private final IPagingCallback<R, L> callback;
    private final PagingLiveDelegate<R, L> delegate;
    private boolean loading;
    private boolean complete;
    private int generation;

    public PagingArch(@NonNull IPagingCallback<R, L> callback, @NonNull PagingLiveDelegate<R, L> delegate) {
        this.callback = callback;
        this.delegate = delegate;
    }

    public PagingLiveDelegate<R, L> getDelegate() {
        return delegate;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isComplete() {
        return complete;
    }

    public void refresh() {
        generation++;
        loading = true;
        complete = false;
        delegate.getPageStateLiveData().setValue(PagingPageState.loading());
        callback.requestRefresh(this).fetchData(new DataFetcher.Callback<R>() {
            @Override
            public void onSuccess(R data) {
                loading = false;
                complete = callback.isRefreshComplete(data);
                delegate.getRefreshLiveData().setValue(data);
                delegate.getPageStateLiveData().setValue(callback.isEmpty(data) ? PagingPageState.empty() : PagingPageState.normal());
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
                delegate.getPageStateLiveData().setValue(PagingPageState.error(t));
            }
        });
    }

    /** Loads the next page; false when one is on its way or all pages came. */
    public boolean loadMore() {
        if (loading || complete) {
            return false;
        }
        loading = true;
        final int requestGeneration = generation;
        callback.requestLoadMore(this).fetchData(new DataFetcher.Callback<L>() {
            @Override
            public void onSuccess(L data) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                complete = callback.isLoadMoreComplete(data);
                delegate.getLoadMoreLiveData().setValue(data);
            }

            @Override
            public void onError(Throwable t) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
            }
        });
        return true;
    }
}
