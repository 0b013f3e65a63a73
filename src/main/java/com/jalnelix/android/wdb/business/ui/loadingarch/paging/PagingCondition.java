package com.jalnelix.android.wdb.business.ui.loadingarch.paging;

import androidx.annotation.NonNull;

/**
 * What a paged screen decides itself: whether more pages follow the last one, whether a load may
 * start, whether loaded data counts as empty, and the fetcher that loads a page for the paging.
 */
public interface PagingCondition<T> {

    boolean hasMore(T last);

    boolean canLoad(T last);

    boolean isEmpty(T data);

    @NonNull
    DataFetcher createLoader(@NonNull PagingArch controller);
}
