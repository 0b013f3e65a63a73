/*
 * Supplies PagingArch with fetchers for refreshing (R) and loading more (L), and judges from
 * fetched data whether paging is complete or a refresh came back empty.
 */
package com.jalnelix.android.wdb.business.ui.loadingarch.paging;

import android.support.annotation.NonNull;

public interface IPagingCallback<R, L> {

    @NonNull DataFetcher<R> requestRefresh(@NonNull PagingArch<R,L> pagingArch);

    @NonNull DataFetcher<L> requestLoadMore(@NonNull PagingArch<R,L> pagingArch);

    boolean isRefreshComplete(R data);

    boolean isLoadMoreComplete(L data);

    boolean isEmpty(R data);

}
