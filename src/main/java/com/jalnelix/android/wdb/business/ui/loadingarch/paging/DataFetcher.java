package com.jalnelix.android.wdb.business.ui.loadingarch.paging;

import androidx.annotation.NonNull;

/** Fetches one piece of a page's data and answers through the callback. */
public interface DataFetcher<T> {

    interface Callback<T> {
        void onSuccess(T data);

        void onError(Throwable t);
    }

    void fetchData(@NonNull Callback<T> callback);
}
