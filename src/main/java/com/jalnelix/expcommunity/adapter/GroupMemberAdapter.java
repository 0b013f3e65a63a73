package com.jalnelix.expcommunity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.CommentInfo;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * The members a comment may mention. A tap adds the member to ToastUtils2.selectedUsers and
 * closes the picker with RESULT_OK, handing back the position it was opened with.
 */
public class GroupMemberAdapter extends BaseQuickAdapter<GroupMemberDetailInfo> {

    private int position;

    public GroupMemberAdapter() {
        super(R.layout.group_detail_member_item, new ArrayList<GroupMemberDetailInfo>());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, final GroupMemberDetailInfo item, int index) {
        WdImageView icon = holder.getView(R.id.icon);
        icon.showImgWithUri(item.getMemberLogo());
        ((TextView) holder.getView(R.id.name)).setText(item.getMemberName());
        holder.getView(R.id.iv_group_leader).setVisibility(View.GONE);
        holder.getView(R.id.count).setVisibility(View.GONE);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils2.selectedUsers.put(item.getMemberId(), new CommentInfo(item.getMemberId(), item.getMemberName()));
                Context context = v.getContext();
                if (context instanceof Activity) {
                    Intent data = new Intent();
                    data.putExtra("position", position);
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                }
            }
        });
    }
}
