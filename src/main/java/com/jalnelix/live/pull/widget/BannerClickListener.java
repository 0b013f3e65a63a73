package com.jalnelix.live.pull.widget;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.route.RouteUtils;

/**
 * A banner's click opens its link in the app.
 */
final class BannerClickListener implements View.OnClickListener {
    private final LiveMainHeaderView.BannerAdapter adapter;
    private final int position;

    BannerClickListener(LiveMainHeaderView.BannerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position < adapter.banners.size() && !TextUtils.isEmpty(adapter.banners.get(position).url)) {
            RouteUtils.route(v.getContext(), adapter.banners.get(position).url);
        }
    }
}
