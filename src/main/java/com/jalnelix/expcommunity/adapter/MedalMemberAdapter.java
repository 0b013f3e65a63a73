package com.jalnelix.expcommunity.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.MedalActivity;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;
import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group with the medal each wears. The leader of a group that is no company group
 * (mold 1) taps a member to award, change or take back the medal (MedalActivity, which tells the
 * list by a MedalEvent).
 */
public class MedalMemberAdapter extends BaseQuickAdapter<GroupMemberDetailInfo> {

    private static final int MOLD_COMPANY = 1;

    private ApplyListener applyListener;
    private String groupId;
    private boolean admin;
    private int mold;

    public MedalMemberAdapter() {
        super(R.layout.community_medal_member_item, new ArrayList<GroupMemberDetailInfo>());
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setGroupInfo(String groupId, boolean admin, int mold) {
        this.groupId = groupId;
        this.admin = admin;
        this.mold = mold;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, final GroupMemberDetailInfo item, int position) {
        ((WdImageView) holder.getView(R.id.icon)).showImgWithUri(item.getMemberLogo());
        ((TextView) holder.getView(R.id.name)).setText(item.getMemberName());
        List<MedalBean> medals = item.getMedalDOS();
        final MedalBean medal = medals == null || medals.isEmpty() ? null : medals.get(0);
        ((TextView) holder.getView(R.id.medal_name)).setText(medal == null ? "" : medal.getName());
        if (admin && mold != MOLD_COMPANY) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MedalActivity.class);
                    intent.putExtra("groupId", Long.parseLong(groupId));
                    intent.putExtra("userId", item.getMemberId());
                    intent.putExtra("medalId", medal == null ? 0L : medal.getId());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.getConvertView().setOnClickListener(null);
        }
    }
}
