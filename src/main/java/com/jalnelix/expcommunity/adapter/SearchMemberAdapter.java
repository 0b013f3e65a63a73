package com.jalnelix.expcommunity.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.MedalActivity;
import com.jalnelix.expcommunity.vap.community.model.SearchMemberBean;
import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * The members a name search of the medal list finds, with the medal each wears; a tap opens the
 * medal choice for that member (the server lets only the leader award).
 */
public class SearchMemberAdapter extends BaseQuickAdapter<SearchMemberBean.MemberBean> {

    private String groupId;

    public SearchMemberAdapter() {
        super(R.layout.community_medal_member_item, new ArrayList<SearchMemberBean.MemberBean>());
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void convert(BaseViewHolder holder, final SearchMemberBean.MemberBean item, int position) {
        ((WdImageView) holder.getView(R.id.icon)).showImgWithUri(item.logo);
        ((TextView) holder.getView(R.id.name)).setText(item.nickName);
        final MedalBean medal = item.groupMedalDOs == null || item.groupMedalDOs.isEmpty() ? null : item.groupMedalDOs.get(0);
        ((TextView) holder.getView(R.id.medal_name)).setText(medal == null ? "" : medal.getName());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MedalActivity.class);
                intent.putExtra("groupId", Long.parseLong(groupId));
                intent.putExtra("userId", item.userId);
                intent.putExtra("medalId", medal == null ? 0L : medal.getId());
                v.getContext().startActivity(intent);
            }
        });
    }
}
