/*
 * Single-method interface for sources that fetch data of type T and report back through a
 * DataFetcher.Callback.
 */
package melrelor.fetch;

import com.jalnelix.android.wdb.business.ui.loadingarch.paging.DataFetcher;

public interface Fetcher<T> {
    void fetch(DataFetcher.Callback<T> callback);
}
