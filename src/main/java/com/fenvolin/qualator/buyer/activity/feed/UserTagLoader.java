package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.UserManager;

/**
 * Loads whether a user is signed in, the user that the user tag belongs to, and shows the tag's
 * page's post button only then.
 */
class UserTagLoader implements LoaderManager.LoaderCallbacks<Boolean> {

    private final AggregationFeedFlowActivity activity;

    UserTagLoader(AggregationFeedFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new SignedInLoader(activity.getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean signedIn) {
        View actionButton = activity.findViewById(R.id.feed_action_button);
        if (actionButton != null) {
            actionButton.setVisibility(Boolean.TRUE.equals(signedIn) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    private static class SignedInLoader extends AsyncTaskLoader<Boolean> {

        SignedInLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public Boolean loadInBackground() {
            return UserManager.isLoggedIn(getContext());
        }
    }
}
