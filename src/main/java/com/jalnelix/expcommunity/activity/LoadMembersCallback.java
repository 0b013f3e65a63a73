package com.jalnelix.expcommunity.activity;

import android.widget.Toast;

import com.jalnelix.expcommunity.listener.MemberListener;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupDO;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupDetailMemberInfos;
import com.jalnelix.vap.android.LiveEnvProvider;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * One page of a group's members for its member list: the first page fills the group header and
 * replaces the list, a later one is added; the page after it is asked next. A failed first page
 * shows the error view.
 */
class LoadMembersCallback extends VapCallback<GroupDetailMemberInfos> implements LiveEnvProvider<GroupDetailMemberInfos> {

    private final GroupMembersActivity activity;
    private final MemberListener listener;
    private final LoadWhat loadWhat;

    LoadMembersCallback(GroupMembersActivity activity, MemberListener listener, LoadWhat loadWhat) {
        this.activity = activity;
        this.listener = listener;
        this.loadWhat = loadWhat;
    }

    @Override
    public void onResponse(GroupDetailMemberInfos info) {
        if (activity.isFinishing()) {
            return;
        }
        activity.recyclerView.onRefreshComplete();
        if (info == null) {
            if (LoadWhat.REFRESH.equals(loadWhat)) {
                activity.setViewState(-1);
            }
            return;
        }
        activity.role = info.getMemberStatus();
        activity.isAdmin = String.valueOf(info.isAdmin());
        activity.count = info.getMemberTotalNum();
        GroupDO group = info.getGroup();
        if (group != null) {
            activity.groupName = group.getName();
            activity.titleView.setText(group.getName());
            activity.headView.setGroupName(group.getName());
            activity.headView.setGroupIntro(group.getDescription());
            activity.headView.setGroupLogo(group.getLogo());
        }
        if (info.getGroupInviteShare() != null) {
            activity.shareTitle = info.getGroupInviteShare().getTitle();
            activity.shareDesc = info.getGroupInviteShare().getContent();
            activity.shareImageUrl = info.getGroupInviteShare().getInviterLogo();
            activity.shareJumpUrl = info.getGroupInviteShare().getInviterH5Url();
        }
        activity.adapter.setMemberData(String.valueOf(activity.groupId), info.isAdmin(), group == null ? 0 : group.getMold());
        if (LoadWhat.REFRESH.equals(loadWhat)) {
            activity.adapter.setNewData(info.getGroupMemberInfos());
            activity.setViewState(1);
        } else if (info.getGroupMemberInfos() == null || info.getGroupMemberInfos().isEmpty()) {
            activity.recyclerView.pauseAutoLoading();
            return;
        } else {
            activity.adapter.addData(info.getGroupMemberInfos());
            activity.recyclerView.onAutoLoadingFinish();
        }
        activity.page++;
        if (activity.adapter.getData().size() >= activity.count) {
            activity.recyclerView.pauseAutoLoading();
        }
    }

    @Override
    public void onError(Status status) {
        if (activity.isFinishing()) {
            return;
        }
        activity.recyclerView.onRefreshComplete();
        if (LoadWhat.REFRESH.equals(loadWhat)) {
            activity.setViewState(-1);
        }
        ToastUtils2.show(activity, status.getDescription(), Toast.LENGTH_SHORT);
    }
}
