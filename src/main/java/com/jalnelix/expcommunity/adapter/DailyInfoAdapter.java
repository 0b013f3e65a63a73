package com.jalnelix.expcommunity.adapter;

import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.vap.community.model.DailyInfo;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupState;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The daily recommended topics of the find-group page: the day, the group it comes from, the
 * author and text of the topic, and its comment and like counts.
 */
public class DailyInfoAdapter extends BaseQuickAdapter<DailyInfo> {

    public DailyInfoAdapter() {
        super(R.layout.community_daily_info_item, new ArrayList<DailyInfo>());
    }

    @Override
    protected void convert(BaseViewHolder holder, DailyInfo item, int position) {
        ((TextView) holder.getView(R.id.daily_info_day)).setText(item.day);
        ((TextView) holder.getView(R.id.daily_info_source)).setText(item.topicSource);
        GroupState state = item.groupState;
        ((TextView) holder.getView(R.id.daily_info_creator)).setText(state == null ? null : state.getCreatorName());
        ((TextView) holder.getView(R.id.daily_info_content)).setText(state == null ? null : state.getContent());
        ((TextView) holder.getView(R.id.daily_info_counts)).setText(item.commentCount + " 评论  " + item.topicLikeNum + " 赞");
    }
}
