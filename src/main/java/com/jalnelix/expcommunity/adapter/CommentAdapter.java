package com.jalnelix.expcommunity.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateComment;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * The comments under a group topic: the commenter's avatar and name, and the comment's text.
 */
public class CommentAdapter extends BaseQuickAdapter<GroupStateComment> {

    private ApplyListener applyListener;
    private String groupId;
    private GroupStateInfo groupInfo;
    private boolean blackUser;
    private String blackUserDesc;

    public CommentAdapter() {
        super(R.layout.group_detail_member_item, new ArrayList<GroupStateComment>());
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupInfo(GroupStateInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setBlackUserInfo(boolean blackUser, String blackUserDesc) {
        this.blackUser = blackUser;
        this.blackUserDesc = blackUserDesc;
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupStateComment item, int position) {
        WdImageView icon = holder.getView(R.id.icon);
        icon.showImgWithUri(item.getCreatorLogo());
        ((TextView) holder.getView(R.id.name)).setText(item.getCreatorName());
        holder.getView(R.id.iv_group_leader).setVisibility(View.GONE);
        TextView content = holder.getView(R.id.count);
        content.setVisibility(View.VISIBLE);
        content.setText(item.getContent());
    }
}
