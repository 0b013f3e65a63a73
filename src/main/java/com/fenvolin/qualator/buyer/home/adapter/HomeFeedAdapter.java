package com.fenvolin.qualator.buyer.home.adapter;

import android.content.Context;

import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;

import java.util.List;

/**
 * One home feed tab's dynamics in the feed list's rows, page after page; each added feed carries
 * the time of the request that brought it.
 */
public class HomeFeedAdapter extends FeedAdapter {
    private String requestTime;

    public HomeFeedAdapter(Context context) {
        super(context, 0);
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
        setTimestamp(requestTime);
    }

    /** A page of the tab's feeds, after those shown (the rows show no tag, so tagId is not kept). */
    public void addFeeds(List<BaseFeedBean> feeds, String tagId) {
        for (BaseFeedBean feed : feeds) {
            feed.systemTime = requestTime;
        }
        addData(feeds);
    }

    public BaseFeedBean getFeed(int position) {
        return getItem(position);
    }

    public void clearData() {
        clear();
    }
}
