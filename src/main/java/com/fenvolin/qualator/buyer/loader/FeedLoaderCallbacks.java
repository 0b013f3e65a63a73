package com.fenvolin.qualator.buyer.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.provider.FeedQuery;
import com.fenvolin.qualator.buyer.util.DbValueCodec;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

/**
 * Watches the local records of deleted dynamics (FeedQuery) for a list of dynamics: when one
 * names a dynamic it lists, the list is loaded again, so the deleted dynamic leaves it.
 */
public class FeedLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    private final FeedQuery query;
    private final Context context;
    private final FeedAdapter adapter;
    private final WdRecyclerView recyclerView;

    public FeedLoaderCallbacks(FeedQuery query, Context context, FeedAdapter adapter, WdRecyclerView recyclerView) {
        this.query = query;
        this.context = context.getApplicationContext();
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, query.getUri(), query.getProjection(), null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || adapter == null) {
            return;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String feedId = DbValueCodec.decode(cursor.getString(cursor.getColumnIndex("feed_id")));
            for (BaseFeedBean bean : adapter.getData()) {
                if (bean instanceof ReferenceFeedFlowBeanVap && ((ReferenceFeedFlowBeanVap) bean).feed != null
                        && String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId).equals(feedId)) {
                    recyclerView.autoRefresh();
                    return;
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
