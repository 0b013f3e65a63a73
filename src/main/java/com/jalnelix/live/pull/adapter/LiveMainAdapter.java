package com.jalnelix.live.pull.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.activity.LiveForecastActivity;
import com.jalnelix.live.pull.activity.PlayVideoActivity;
import com.jalnelix.live.pull.activity.PullStreamActivity;
import com.jalnelix.live.pull.bean.result.LiveInfoBean;
import com.jalnelix.live.pull.bean.result.LiveMainDataBean;
import com.jalnelix.live.pull.widget.LiveMainHeaderView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The live home page: a header of banners and coming lives (its forecast strip opens all of
 * them), then the lives playing now and those that can be played back; a live's row opens its
 * stream or its playback.
 */
public class LiveMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LIVE = 1;

    private LiveMainDataBean.LiveMainData mainData = new LiveMainDataBean.LiveMainData();
    private final List<LiveInfoBean.LiveInfoData> lives = new ArrayList<>();

    public void setData(LiveMainDataBean.LiveMainData data) {
        mainData = data == null ? new LiveMainDataBean.LiveMainData() : data;
        lives.clear();
        lives.addAll(mainData.playing);
        lives.addAll(mainData.playback);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_LIVE;
    }

    @Override
    public int getItemCount() {
        return lives.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            LiveMainHeaderView header = new LiveMainHeaderView(parent.getContext());
            header.getForecastLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), LiveForecastActivity.class));
                }
            });
            return new BaseRecyclerAdapter.RecyclerViewHolder(header);
        }
        return new BaseRecyclerAdapter.RecyclerViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.live_pull_item_live, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            LiveMainHeaderView header = (LiveMainHeaderView) holder.itemView;
            header.setBanners(mainData.banner);
            header.setForecasts(mainData.forecast);
            return;
        }
        final LiveInfoBean.LiveInfoData live = lives.get(position - 1);
        BaseRecyclerAdapter.RecyclerViewHolder row = (BaseRecyclerAdapter.RecyclerViewHolder) holder;
        ((WdImageView) row.findView(R.id.img_cover)).load(String.valueOf(live.coverUrl));
        ((TextView) row.findView(R.id.tv_live_title)).setText(live.title);
        ((TextView) row.findView(R.id.tv_anchor_name)).setText(live.anchorName);
        ((TextView) row.findView(R.id.tv_live_status)).setText(live.status == 3 ? "直播中" : "录 播");
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent;
                if (live.status == 3) {
                    intent = new Intent(context, PullStreamActivity.class);
                    intent.putExtra("live_pull_stream_address", live.url);
                } else {
                    intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra("live_play_back_address", live.playbackUrl);
                }
                intent.putExtra("liveId", live.id);
                context.startActivity(intent);
            }
        });
    }
}
