package com.jalnelix.expcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.GroupDo;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * The community home's hot groups (FindHotGroupsArea): logo, name and member count; the last
 * item (type LAST_ITEM) is the entry to the full group list.
 */
public class GroupAdapter extends BaseQuickAdapter<GroupItemInfo> {

    public GroupAdapter(Context context) {
        super(R.layout.community_hot_group_item, new ArrayList<GroupItemInfo>());
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupItemInfo item, int position) {
        WdImageView logo = (WdImageView) holder.getView(R.id.group_logo);
        TextView name = (TextView) holder.getView(R.id.group_name);
        TextView members = (TextView) holder.getView(R.id.member_count);
        TextView introduce = (TextView) holder.getView(R.id.group_introduce);
        GroupDo group = item.getGroupDO();
        if (item.getType() == GroupItemInfo.LAST_ITEM || group == null) {
            logo.setVisibility(View.GONE);
            name.setText("发现更多小组");
            members.setText(null);
            introduce.setText(null);
            return;
        }
        logo.setVisibility(View.VISIBLE);
        logo.showImgWithUri(group.getLogo());
        name.setText(group.getName());
        members.setText(ToastUtils2.formatCount(group.getGroupMemberCount()) + "成员");
        introduce.setText(group.getDescription());
    }
}
