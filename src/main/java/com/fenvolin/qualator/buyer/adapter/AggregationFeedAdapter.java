package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.FeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The feeds of a tag's page (AggregationFeedFlowActivity), in the order the pages arrive: a row
 * shows the author, the text and when it was posted, with the row's more menu. A feed that
 * carries no server time takes its page's.
 */
public class AggregationFeedAdapter extends BaseAdapter {

    private final Context context;
    private final List<FeedBean> feeds = new ArrayList<>();
    private FeedContainer pageInfo;

    public AggregationFeedAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        feeds.clear();
        notifyDataSetChanged();
    }

    public void setPageInfo(FeedContainer pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void addFeeds(List<FeedBean> items) {
        for (FeedBean feed : items) {
            if (TextUtils.isEmpty(feed.systemTime) && pageInfo != null) {
                feed.systemTime = pageInfo.systemTime;
            }
            feeds.add(feed);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public FeedBean getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wdb_aggregation_feed_item, parent, false);
        FeedBean feed = getItem(position);
        ((TextView) view.findViewById(R.id.wdb_aggregation_feed_user)).setText(feed.user != null ? feed.user.name : null);
        ((TextView) view.findViewById(R.id.wdb_aggregation_feed_content)).setText(feed.content);
        ((TextView) view.findViewById(R.id.wdb_aggregation_feed_time)).setText(feed.showTime);
        return view;
    }
}
