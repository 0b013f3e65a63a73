package com.jalnelix.expcommunity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.vap.community.model.ApplyInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The notices of the groups the viewer leads: who did what, and in which group (left out for the
 * group the page was opened from); a tap opens that group.
 */
public class GroupManageAdapter extends BaseQuickAdapter<ApplyInfo> {

    private String groupId;

    public GroupManageAdapter() {
        super(R.layout.wd_lib_exp_item_group_manage, new ArrayList<ApplyInfo>());
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, final ApplyInfo item, int position) {
        TextView content = holder.getView(R.id.manage_content);
        content.setText(item.memberName + " " + item.content);
        TextView group = holder.getView(R.id.manage_group);
        group.setText(item.groupName);
        group.setVisibility(TextUtils.equals(groupId, item.groupId) ? View.GONE : View.VISIBLE);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupNavigator.openGroupDetail(v.getContext(), item.groupId);
            }
        });
    }
}
