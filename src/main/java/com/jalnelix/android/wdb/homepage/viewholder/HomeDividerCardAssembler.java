/*
 * Binds a divider row that shows the model's title when it is non-empty and hides the title view
 * otherwise.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeDividerModel;

public class HomeDividerCardAssembler extends FeedViewHolder<HomeDividerModel> {

    private TextView titleView;

    public HomeDividerCardAssembler(View itemView) {
        super(itemView);
        initView(itemView);
    }

    @Override
    public void initView(View itemView) {
        titleView = itemView.findViewById(R.id.divider_title);
    }

    @Override
    public void bind(int position, View itemView, ViewGroup parent, HomeDividerModel feed) {
        // A null model or feed returns early, leaving the title and visibility from an earlier
        // bind on screen.
        if (feed == null || feed.feed == null) {
            return;
        }

        // The view is made visible again each time, because a recycled holder may have hidden it
        // for an empty title.
        if (!TextUtils.isEmpty(feed.feed.title)) {
            titleView.setText(feed.feed.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
