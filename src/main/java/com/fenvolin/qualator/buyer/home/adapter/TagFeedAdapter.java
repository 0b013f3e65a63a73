package com.fenvolin.qualator.buyer.home.adapter;

import android.content.Context;

import com.fenvolin.qualator.buyer.adapter.FeedAdapter;

/**
 * The dynamics of a tag, or of a tag search (shown the same way), in the feed list's rows; the
 * request time is when the list was last loaded.
 */
public class TagFeedAdapter extends FeedAdapter {

    public TagFeedAdapter(Context context, boolean isTagSearch) {
        super(context, 0);
    }

    public void setRequestTime(String requestTime) {
        setTimestamp(requestTime);
    }
}
