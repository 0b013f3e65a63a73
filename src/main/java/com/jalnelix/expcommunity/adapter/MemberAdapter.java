package com.jalnelix.expcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.dialog.RemoveMemberDialog;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.listener.MemberListener;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;
import com.jalnelix.expcommunity.vap.community.model.request.RemoveMember;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

/**
 * A group's members: avatar, name and the leader's badge. The leader of a group that is no company
 * group (mold 1) removes a member with a long press; the apply listener then reloads the list.
 */
public class MemberAdapter extends BaseQuickAdapter<GroupMemberDetailInfo> {

    private static final int ROLE_LEADER = 0;
    private static final int MOLD_COMPANY = 1;

    private ApplyListener applyListener;
    private String groupId;
    private boolean admin;
    private int mold;

    public MemberAdapter() {
        super(R.layout.group_detail_member_item, new ArrayList<GroupMemberDetailInfo>());
    }

    /** The member list hears a removal as a changed row and reloads. */
    public void setListener(final MemberListener listener) {
        setApplyListener(new ApplyListener() {
            @Override
            public void onApplySuccess(int position) {
                listener.onItemRefresh(position);
            }

            @Override
            public void onApplyFailed() {
            }
        });
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setMemberData(String groupId, boolean admin, int mold) {
        this.groupId = groupId;
        this.admin = admin;
        this.mold = mold;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, final GroupMemberDetailInfo item, final int position) {
        WdImageView icon = holder.getView(R.id.icon);
        icon.showImgWithUri(item.getMemberLogo());
        ((TextView) holder.getView(R.id.name)).setText(item.getMemberName());
        holder.getView(R.id.iv_group_leader).setVisibility(item.getRole() == ROLE_LEADER ? View.VISIBLE : View.GONE);
        holder.getView(R.id.count).setVisibility(View.GONE);
        if (admin && mold != MOLD_COMPANY && item.getRole() != ROLE_LEADER) {
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    askToRemove(v.getContext(), item, position);
                    return true;
                }
            });
        } else {
            holder.getConvertView().setOnLongClickListener(null);
        }
    }

    /** Removes the member once the leader confirms; each checked box adds its value (1, 2) to the type. */
    private void askToRemove(final Context context, final GroupMemberDetailInfo member, final int position) {
        RemoveMemberDialog.newInstance().setMemberName(member.getMemberName()).setConfirmListener(new RemoveMemberDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean deleteAllMember, boolean forbidEntry) {
                RemoveMember param = new RemoveMember();
                param.setId(groupId);
                param.setUserId(member.getMemberId());
                param.setType((deleteAllMember ? 1 : 0) + (forbidEntry ? 2 : 0));
                VapClient.getInstance().getService(CommunityService.class).removeMember(param, new BaseVapCallback<Object>() {
                    @Override
                    public void onResponse(Object data) {
                        ToastUtils2.showToast(context, "成功移除", Toast.LENGTH_SHORT);
                        if (applyListener != null) {
                            applyListener.onApplySuccess(position);
                        }
                    }

                    @Override
                    public void onError(Status status) {
                        ToastUtils2.showToast(context, status.getDescription() + "", Toast.LENGTH_SHORT);
                    }
                });
            }
        }).showDialog(context);
    }
}
