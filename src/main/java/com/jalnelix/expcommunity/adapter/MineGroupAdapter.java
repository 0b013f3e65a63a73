package com.jalnelix.expcommunity.adapter;

import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.MyGroupBean;
import com.jalnelix.expcommunity.vap.community.model.MyGroupDo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * The groups the user is in, as the my-groups list carries them: logo, name, member count and
 * description; a tap opens the group (the fragment's item listener).
 */
public class MineGroupAdapter extends BaseQuickAdapter<MyGroupBean> {

    public MineGroupAdapter() {
        super(R.layout.community_hot_group_item, new ArrayList<MyGroupBean>());
    }

    @Override
    protected void convert(BaseViewHolder holder, MyGroupBean item, int position) {
        MyGroupDo group = item.getGroup();
        if (group == null) {
            return;
        }
        ((WdImageView) holder.getView(R.id.group_logo)).showImgWithUri(group.getLogo());
        ((TextView) holder.getView(R.id.group_name)).setText(group.getName());
        ((TextView) holder.getView(R.id.member_count)).setText(ToastUtils2.formatCount(group.getGroupMemberCount()) + "成员");
        ((TextView) holder.getView(R.id.group_introduce)).setText(group.getDescription());
    }
}
