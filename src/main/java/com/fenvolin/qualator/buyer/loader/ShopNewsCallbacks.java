package com.fenvolin.qualator.buyer.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.adapter.ShopNewsAdapter;

/**
 * Loads who is signed in; when no one is, the shop news list is emptied, since its rows are a user's own.
 */
public class ShopNewsCallbacks implements LoaderManager.LoaderCallbacks<String> {
    private final Context context;
    private final ShopNewsAdapter adapter;

    public ShopNewsCallbacks(Context context, ShopNewsAdapter adapter) {
        this.context = context.getApplicationContext();
        this.adapter = adapter;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new UserLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String userId) {
        if (TextUtils.isEmpty(userId)) {
            adapter.clear();
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    private static class UserLoader extends AsyncTaskLoader<String> {
        UserLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public String loadInBackground() {
            return AccountStore.getUserId(getContext());
        }
    }
}
