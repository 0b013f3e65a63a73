package com.jalnelix.expcommunity.vap.community;

import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.vap.community.model.*;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.*;
import com.jalnelix.expcommunity.vap.community.model.grouppage.*;
import com.jalnelix.expcommunity.vap.community.model.request.*;
import com.jalnelix.expcommunity.vap.community.model.response.*;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.BaseRequest;
import com.qualator.network.vap.core.VapCallback;

import java.util.List;
import java.util.Map;

/**
 * The gateway calls of the community: groups (page, topics, members, settings, applications),
 * labels, medals and publishing. Calls of the screens that take the older callbacks hand a
 * BaseVapCallback, the others a VapCallback.
 */
public interface CommunityService {

    /** A group's page: its info, tags and one page of its topics. */
    @Api(scope = "community", name = "getGroupListAll", version = "1.0")
    void getGroupListAll(ReqGroupListAll request, BaseVapCallback<CommunityGroupAllData> callback);

    /** One page of a group's topics waiting for the owner's check. */
    @Api(scope = "community", name = "queryGroupList", version = "1.0")
    void queryGroupList(ReqGroupListAll request, BaseVapCallback<CommunityGroupAllData> callback);

    /** One topic of a group with its comments. */
    @Api(scope = "community", name = "getGroupStateInfo", version = "1.0")
    void getGroupStateInfo(ReqGroupInfo request, BaseVapCallback<GroupStateInfo> callback);

    /** Comments on a group topic. */
    @Api(scope = "community", name = "addGroupComment", version = "1.0")
    void addGroupComment(ReqGroupComment request, BaseVapCallback<CommentBean> callback);

    /** The recommend page's channels, banners, topics and signed-in user. */
    @Api(scope = "community", name = "getRecommendIndex", version = "1.0")
    void getRecommendIndex(NullReqOrRes request, VapCallback<RecommendedIndexData> callback);

    /** A channel's banners and topics. */
    @Api(scope = "community", name = "getChannelPageBannerAndTopic", version = "1.0")
    void getChannelPageBannerAndTopic(ReqChannelPageBannerAndTopic request, VapCallback<RecommendedIndexData> callback);

    /** One page of the recommend page's mixed content. */
    @Api(scope = "community", name = "getRecommendPageHybridContent", version = "1.0")
    void getRecommendPageHybridContent(ReqRecommendPageHybridContent request, VapCallback<List<HybridContentData>> callback);

    /** One page of a channel's mixed content. */
    @Api(scope = "community", name = "getChannelPageHybridContent", version = "1.0")
    void getChannelPageHybridContent(ReqChannelPageHybridContent request, VapCallback<List<HybridContentData>> callback);

    /** Leaves a group. */
    @Api(scope = "community", name = "quitGroup", version = "1.0")
    void quitGroup(QuitGroupRequest request, BaseVapCallback<Object> callback);

    /** The viewer's membership of a group (role, settings). */
    @Api(scope = "community", name = "getGroupMemberInfo", version = "1.0")
    void getGroupMemberInfo(QuitGroupRequest request, BaseVapCallback<GroupDetailMemberInfos> callback);

    /**
     * The group's settings with one page of its members; the members a topic's commenter can be
     * chosen from read the same answer (GroupDetailMemberInfos is a GroupDetailMemberComment).
     */
    @Api(scope = "community", name = "getGroupMemberInfo", version = "1.0")
    void getGroupMemberInfo(ReqGroupMemberInfo request, BaseVapCallback<GroupDetailMemberInfos> callback);

    /** One page of a group's members. */
    @Api(scope = "community", name = "getGroupMembers", version = "1.0")
    void getGroupMembers(ReqGroupMemberInfo request, BaseVapCallback<GroupDetailMemberInfos> callback);

    /** One page of a group's members, for awarding medals. */
    @Api(scope = "community", name = "getGroupMemberList", version = "1.0")
    void getGroupMemberList(ReqGroupMemberInfo request, BaseVapCallback<GroupDetailMemberInfos> callback);

    /** Finds a group's members by name. */
    @Api(scope = "community", name = "searchMember", version = "1.0")
    void searchMember(ReqSearchMember request, BaseVapCallback<SearchMemberBean> callback);

    /** Sets whether joining the group needs the owner's check. */
    @Api(scope = "community", name = "setApplyCheck", version = "1.0")
    void setApplyCheck(SetApplyCheckRequest request, BaseVapCallback<Boolean> callback);

    /** One page of the viewer's group messages (comments on their topics), newest first. */
    @Api(scope = "community", name = "getGroupMessages", version = "1.0")
    void getGroupMessages(ReqGroupManageList request, VapCallback<GroupMessageData> callback);

    /** One page of the applications a group owner manages. */
    @Api(scope = "community", name = "queryManageList", version = "1.0")
    void queryManageList(ReqGroupManageList request, BaseVapCallback<ManagerApplyBean> callback);

    /** Groups to find under a tag. */
    @Api(scope = "community", name = "findGroups", version = "1.0")
    void findGroups(ReqFindGroups request, BaseVapCallback<List<GroupItemInfo>> callback);

    /** The tags groups are found by. */
    @Api(scope = "community", name = "getFindGroupTags", version = "1.0")
    void getFindGroupTags(ReqFindGroups request, BaseVapCallback<List<FindGroupTagInfo>> callback);

    /** Deletes a topic of a group. */
    @Api(scope = "community", name = "deleteGroupState", version = "1.0")
    void deleteGroupState(BaseRequest request, BaseVapCallback<Boolean> callback);

    /** Removes a topic's writer from the group. */
    @Api(scope = "community", name = "removeMember", version = "1.0")
    void removeMember(RemoveMember request, BaseVapCallback<Object> callback);

    /** Likes or unlikes a group topic. */
    @Api(scope = "community", name = "likeTopic", version = "1.0")
    void likeTopic(TopicLikeRequest request, BaseVapCallback<Object> callback);

    /** The count of the viewer's unread group messages. */
    @Api(scope = "community", name = "getMessageCount", version = "1.0")
    void getMessageCount(NullReqOrRes request, VapCallback<MessageCountInfo> callback);

    /** Publishes a topic of a group. */
    @Api(scope = "community", name = "issueTopic", version = "1.0")
    void issueTopic(TopicIssueRequest request, VapCallback<Boolean> callback);

    /** A group's labels. */
    @Api(scope = "community", name = "getLabels", version = "1.0")
    void getLabels(ReqGetLabel request, VapCallback<List<LabelBean>> callback);

    /** Takes a label off. */
    @Api(scope = "community", name = "cancelLabel", version = "1.0")
    void cancelLabel(ReqCancelLabel request, VapCallback<Boolean> callback);

    /** Reorders two labels. */
    @Api(scope = "community", name = "exchangeLabels", version = "1.0")
    void exchangeLabels(ReqExchangeLabel request, VapCallback<Boolean> callback);

    /** Renames a label. */
    @Api(scope = "community", name = "updateLabel", version = "1.0")
    void updateLabel(ReqUpdateLabel request, VapCallback<LabelBean> callback);

    /** Adds a label. */
    @Api(scope = "community", name = "addLabel", version = "1.0")
    void addLabel(ReqAddLabel request, VapCallback<LabelBean> callback);

    /** Moves a topic under another label. */
    @Api(scope = "community", name = "changeLabel", version = "1.0")
    void changeLabel(ReqChangeLabel request, VapCallback<Boolean> callback);

    /** A group's medals. */
    @Api(scope = "community", name = "getMedals", version = "1.0")
    void getMedals(ReqMedal request, VapCallback<MedalList> callback);

    /** Awards a medal to a member or takes it back. */
    @Api(scope = "community", name = "awardMedal", version = "1.0")
    void awardMedal(ReqAwardMedal request, VapCallback<ChangeMedalResponse> callback);

    /** Adds a medal to a group. */
    @Api(scope = "community", name = "addMedal", version = "1.0")
    void addMedal(ReqAddMedal request, VapCallback<ResponseAddMedal> callback);

    /** Publishes a topic (text, pictures, video or link). */
    @Api(scope = "community", name = "releaseTopic", version = "1.0")
    void releaseTopic(ReqRelease request, VapCallback<Boolean> callback);

    /** Checks that a link may be published. */
    @Api(scope = "community", name = "checkLink", version = "1.0")
    void checkLink(ReqLinkBean request, VapCallback<Boolean> callback);

    /** The title and picture of a link. */
    @Api(scope = "community", name = "getLinkDetail", version = "1.0")
    void getLinkDetail(ReqLinkBean request, VapCallback<DetailLinkBean> callback);

    /** Pins a topic on top. */
    @Api(scope = "community", name = "setTopTopic", version = "1.0")
    void setTopTopic(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** Unpins a topic. */
    @Api(scope = "community", name = "cancelTopTopic", version = "1.0")
    void cancelTopTopic(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** Pins a checked topic on top. */
    @Api(scope = "community", name = "topGroupState", version = "1.0")
    void topGroupState(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** Unpins a checked topic. */
    @Api(scope = "community", name = "cancelTopGroupState", version = "1.0")
    void cancelTopGroupState(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** Lets a topic waiting for check through. */
    @Api(scope = "community", name = "passAudit", version = "1.0")
    void passAudit(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** Marks a topic as a good one. */
    @Api(scope = "community", name = "setGoodTopic", version = "1.0")
    void setGoodTopic(ReqGoodTxt request, VapCallback<GoodTxtBean> callback);

    /** Takes the good mark off a topic. */
    @Api(scope = "community", name = "cancelGoodTopic", version = "1.0")
    void cancelGoodTopic(ReqGoodTxt request, VapCallback<GoodTxtBean> callback);

    /** Pins a topic from its header. */
    @Api(scope = "community", name = "setTop", version = "1.0")
    void setTop(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** Unpins a topic from its header. */
    @Api(scope = "community", name = "cancelTop", version = "1.0")
    void cancelTop(ReqGoodTxt request, VapCallback<Boolean> callback);

    /** The daily recommended topics. */
    @Api(scope = "community", name = "getDailyTopics", version = "1.0")
    void getDailyTopics(ReqDailyTopic request, VapCallback<ResponseDailyTopic> callback);

    /** Changes a group's settings (name, notice, member settings). */
    @Api(scope = "community", name = "updateGroupInfo", version = "1.0")
    void updateGroupInfo(Map<String, String> request, BaseVapCallback<Object> callback);

    /** Changes a group's head (cover, avatar). */
    @Api(scope = "community", name = "updateGroup", version = "1.0")
    void updateGroup(Map<String, Object> request, BaseVapCallback<Object> callback);

    /** Asks to join a group; applyDesc answers the group's question when it has one. */
    @Api(scope = "community", name = "applyGroup", version = "1.0")
    void applyGroup(ApplyGroupRequest request, VapCallback<Boolean> callback);

    /** The groups the viewer is in. */
    @Api(scope = "community", name = "getMyGroups", version = "1.0")
    void getMyGroups(BaseVapCallback<MyGroupList> callback);

    /** Creates a group (name, logo, description) of the viewer. */
    @Api(scope = "community", name = "createGroup", version = "1.0")
    void createGroup(ReqCreateGroup request, VapCallback<CreateGroupBean> callback);

    /** What the viewer may create a group as. */
    @Api(scope = "community", name = "getGroupIdentity", version = "1.0")
    void getGroupIdentity(VapCallback<GroupIdentityBean> callback);
}
