package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.FeedCostInfo;
import com.fenvolin.qualator.buyer.provider.FeedCostProvider;

/**
 * Loads the signed-in user's kept cost answer (FeedCostProvider) into a tag's page that has none
 * yet, so that the post button knows what posting costs before the user tag request answers.
 */
class FeedCostLoader implements LoaderManager.LoaderCallbacks<FeedCostInfo> {

    private final AggregationFeedFlowActivity activity;
    private final FeedCostProvider provider;

    FeedCostLoader(AggregationFeedFlowActivity activity, FeedCostProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public Loader<FeedCostInfo> onCreateLoader(int id, Bundle args) {
        return new CostLoader(activity.getApplicationContext(), provider);
    }

    @Override
    public void onLoadFinished(Loader<FeedCostInfo> loader, FeedCostInfo info) {
        if (info != null && activity.costInfo == null) {
            activity.costInfo = info;
        }
    }

    @Override
    public void onLoaderReset(Loader<FeedCostInfo> loader) {
    }

    private static class CostLoader extends AsyncTaskLoader<FeedCostInfo> {
        private final FeedCostProvider provider;

        CostLoader(Context context, FeedCostProvider provider) {
            super(context);
            this.provider = provider;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public FeedCostInfo loadInBackground() {
            return provider.getCost(AccountStore.getUserId(getContext()));
        }
    }
}
