package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.model.feed.FeedPageData;
import com.fenvolin.qualator.buyer.provider.FeedListProvider;
import com.fenvolin.qualator.buyer.request.FeedListResponse;

/**
 * Loads the kept first page of the page's tag (FeedListProvider) into a tag's page whose list is
 * still empty, as a refresh answer would, so the feeds show before the request answers.
 */
class FeedListLoader implements LoaderManager.LoaderCallbacks<FeedPageData> {

    private final AggregationFeedFlowActivity activity;
    private final FeedListProvider provider;

    FeedListLoader(AggregationFeedFlowActivity activity, FeedListProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public Loader<FeedPageData> onCreateLoader(int id, Bundle args) {
        return new FirstPageLoader(activity.getApplicationContext(), provider,
                activity.getIntent().getStringExtra("tag"));
    }

    @Override
    public void onLoadFinished(Loader<FeedPageData> loader, FeedPageData data) {
        if (data != null && data.feeds != null && !data.feeds.isEmpty() && !activity.isFinishing()
                && activity.adapter != null && activity.adapter.getCount() == 0) {
            FeedListResponse response = new FeedListResponse();
            response.data = data;
            activity.onRequestSuccess(1, response);
        }
    }

    @Override
    public void onLoaderReset(Loader<FeedPageData> loader) {
    }

    private static class FirstPageLoader extends AsyncTaskLoader<FeedPageData> {
        private final FeedListProvider provider;
        private final String tag;

        FirstPageLoader(Context context, FeedListProvider provider, String tag) {
            super(context);
            this.provider = provider;
            this.tag = tag;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public FeedPageData loadInBackground() {
            return provider.getFirstPage(tag);
        }
    }
}
