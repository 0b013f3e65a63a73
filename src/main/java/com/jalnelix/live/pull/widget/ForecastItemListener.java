package com.jalnelix.live.pull.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.live.base.tools.LiveTimeUtil;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.activity.LiveForecastDetailActivity;
import com.jalnelix.live.pull.bean.result.LiveForecastBean;

import java.util.List;
import java.util.TimeZone;

/**
 * The header's forecast ticker: each row a coming live's start time and title; a click opens that
 * live's forecast detail.
 */
final class ForecastItemListener implements AutoScrollView.ItemListener {
    private final LiveMainHeaderView header;
    private final List<LiveForecastBean.LiveForecastData> forecasts;

    ForecastItemListener(LiveMainHeaderView header, List<LiveForecastBean.LiveForecastData> forecasts) {
        this.header = header;
        this.forecasts = forecasts;
    }

    @Override
    public int getCount() {
        return forecasts == null ? 0 : forecasts.size();
    }

    @Override
    public void bindItem(View itemView, int position) {
        LiveForecastBean.LiveForecastData forecast = forecasts.get(position);
        ((TextView) itemView.findViewById(R.id.tv_scroll_text)).setText(
                LiveTimeUtil.formatTime(TimeZone.getDefault(), forecast.beginTime, "MM-dd HH:mm") + " " + forecast.title);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(header.getContext(), LiveForecastDetailActivity.class);
        intent.putExtra("liveId", forecasts.get(position).id);
        header.getContext().startActivity(intent);
    }
}
