package com.jalnelix.expcommunity.adapter;

import android.content.Context;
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
 * The groups of one find-groups tag: logo, name, member count and description; a tap opens the
 * group (the fragment's item listener).
 */
public class HotGroupAdapter extends BaseQuickAdapter<GroupItemInfo> {

    public HotGroupAdapter(Context context) {
        super(R.layout.community_hot_group_item, new ArrayList<GroupItemInfo>());
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupItemInfo item, int position) {
        GroupDo group = item.getGroupDO();
        ((WdImageView) holder.getView(R.id.group_logo)).showImgWithUri(group.getLogo());
        ((TextView) holder.getView(R.id.group_name)).setText(group.getName());
        ((TextView) holder.getView(R.id.member_count)).setText(ToastUtils2.formatCount(group.getGroupMemberCount()) + "成员");
        ((TextView) holder.getView(R.id.group_introduce)).setText(group.getDescription());
    }
}
