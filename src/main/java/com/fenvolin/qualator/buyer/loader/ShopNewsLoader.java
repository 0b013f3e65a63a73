package com.fenvolin.qualator.buyer.loader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.adapter.ShopNewsAdapter;
import com.fenvolin.qualator.buyer.model.ShopNewsFeed;
import com.fenvolin.qualator.buyer.provider.ShopNewsProvider;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.List;

/**
 * Loads the kept first page of shop news into an empty list, and shows the list when it has rows.
 */
public class ShopNewsLoader implements LoaderManager.LoaderCallbacks<List<ShopNewsFeed>> {
    private final ShopNewsProvider provider;
    private final Context context;
    private final ShopNewsAdapter adapter;
    private final WdRecyclerView recyclerView;

    public ShopNewsLoader(ShopNewsProvider provider, Context context, ShopNewsAdapter adapter, WdRecyclerView recyclerView) {
        this.provider = provider;
        this.context = context.getApplicationContext();
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public Loader<List<ShopNewsFeed>> onCreateLoader(int id, Bundle args) {
        return new FirstPageLoader(context, provider);
    }

    @Override
    public void onLoadFinished(Loader<List<ShopNewsFeed>> loader, List<ShopNewsFeed> rows) {
        if (rows != null && !rows.isEmpty() && adapter.getData().isEmpty()) {
            adapter.setNewData(rows);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ShopNewsFeed>> loader) {
    }

    private static class FirstPageLoader extends AsyncTaskLoader<List<ShopNewsFeed>> {
        private final ShopNewsProvider provider;

        FirstPageLoader(Context context, ShopNewsProvider provider) {
            super(context);
            this.provider = provider;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public List<ShopNewsFeed> loadInBackground() {
            return provider.getFirstPage();
        }
    }
}
