package com.fenvolin.qualator.buyer.activity.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.model.feed.NearbyFeedItem;
import com.fenvolin.qualator.buyer.provider.ProviderContract;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.DbValueCodec;

/**
 * Watches the local records of deleted dynamics for the nearby list: when one names a feed it
 * lists, the list is loaded again, so the deleted feed leaves it.
 */
class NearbyLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    private final NearbyFeedListActivity activity;

    NearbyLoaderCallback(NearbyFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(AppUtil.getAppContext(), ProviderContract.DeleteMessage.CONTENT_URI,
                new String[]{"feed_id"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || activity.isFinishing() || activity.adapter == null) {
            return;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String feedId = DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("feed_id")));
            for (int i = 0; i < activity.adapter.getCount(); i++) {
                NearbyFeedItem item = activity.adapter.getItem(i);
                if (TextUtils.equals(item.feedId, feedId)) {
                    activity.listView.autoRefresh(false);
                    return;
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
