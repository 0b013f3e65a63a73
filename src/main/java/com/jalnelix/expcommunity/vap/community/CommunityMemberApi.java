package com.jalnelix.expcommunity.vap.community;

import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupDetailMemberInfos;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupMemberInfo;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.LiveEnvProvider;

/**
 * The gateway call of a group's member list (the older vap form, its callback a LiveEnvProvider).
 */
public interface CommunityMemberApi {

    /** One page of a group's members with the group's settings. */
    @Api(scope = "community", name = "getGroupMembers", version = "1.0")
    void getGroupMembers(ReqGroupMemberInfo request, LiveEnvProvider<GroupDetailMemberInfos> callback);
}
