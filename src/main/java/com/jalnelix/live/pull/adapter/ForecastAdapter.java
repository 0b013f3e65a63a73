package com.jalnelix.live.pull.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.live.base.tools.LiveTimeUtil;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.activity.LiveForecastDetailActivity;
import com.jalnelix.live.pull.bean.result.LiveForecastBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.TimeZone;

/**
 * The coming lives: cover, title, anchor and start time; a row opens the live's forecast detail.
 */
public class ForecastAdapter extends BaseRecyclerAdapter<LiveForecastBean.LiveForecastData> {

    @Override
    public int getLayoutId() {
        return R.layout.live_pull_item_forecast;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, final LiveForecastBean.LiveForecastData item) {
        ((WdImageView) holder.findView(R.id.img_cover)).load(String.valueOf(item.coverUrl));
        ((TextView) holder.findView(R.id.tv_live_title)).setText(item.title);
        ((TextView) holder.findView(R.id.tv_anchor_name)).setText(item.anchorName);
        ((TextView) holder.findView(R.id.tv_live_time)).setText(
                LiveTimeUtil.formatTime(TimeZone.getDefault(), item.beginTime, "MM-dd HH:mm"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LiveForecastDetailActivity.class);
                intent.putExtra("liveId", item.id);
                v.getContext().startActivity(intent);
            }
        });
    }
}
