/*
 * Applies group membership notices to a locally held conversation. consumMessage drops the notice
 * and cancels the link subscription when no conversation exists for groupId. It then branches on
 * whether targetUserId is the current user and on opType, whose codes printContent names: 0
 * voluntary leave, 1 kicked, 2 group dissolved, 3 someone joined, 4 identity change. Only codes 0,
 * 1, 3 and 4 have branches in consumMessage. Member counts and member entries are written into the
 * conversation before its listener is told.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupInfo;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.UserSession;

public class DLinkGroupMemberChangeNotifyContent extends DownStreamLinkMessageContent {

    public String groupId;

    public String targetUserId;

    public int opType;

    public SenderInfo targetUserInfo;

    @Override
    public String printContent() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(groupId).append("-->");
        // Codes outside 0 to 4 leave only the group id and arrow in the log text.
        if (opType == 0) {
            buffer.append("主动退出");
        } else if (opType == 1) {
            buffer.append("被踢");
        } else if (opType == 2) {
            buffer.append("群解散");
        } else if (opType == 3) {
            buffer.append("有人进群");
        } else if (opType == 4) {
            buffer.append("身份变更");
        }
        return buffer.toString();
    }

    @Override
    public boolean consumInMainThread() {
        return true;
    }

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().cancelSubscribe(groupId);
            return;
        }
        GroupInfo mGroupInfo = null;
        // A null targetUserId takes the other-member branch.
        if (targetUserId != null && targetUserId.equals(UserSession.instance.getUserId())) {
            // 0：主动退出，1：被踢
            if (opType == 0
                || opType == 1) {
                // For the current user, leaving or being kicked is only reported to the listener
                // with the code; no count changes here.
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onLeaveGroup(opType);
                }
            } else if (opType == 4) {
                // The cached self entry is reused so fields the notice does not carry are kept; a
                // fresh entry is built only when none is cached.
                GroupMemberInfo selfInfo = conversation.getMSelfInfo();

                if (selfInfo == null) {
                    selfInfo = new GroupMemberInfo(targetUserInfo.userId);
                }

                // A cached self entry whose id differs from targetUserInfo.userId ends handling
                // without any update or notification.
                if (!selfInfo.getMId().equals(targetUserInfo.userId)) {
                    return;
                }
                selfInfo.setHeadUrl(targetUserInfo.userHeadUrl);
                selfInfo.setName(targetUserInfo.userName);
                selfInfo.setIdentify(targetUserInfo.identify);
                selfInfo.setUserExtra(targetUserInfo.userExtra);
                // The entry is written back before the listener is called, so the member list
                // already holds the new values when the listener runs.
                conversation.addOrModifyGroupMember(selfInfo);

                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onUserInfoChange(selfInfo);
                }
            }

        } else {
            if (opType == 0 || opType == 1) {
                // The decrement sits inside this listener check, so with no listener attached the
                // stored count is left unchanged.
                if (conversation.getConversationListener() != null) {
                    mGroupInfo = conversation.isGroupInfoInitialized() ? conversation.getMGroupInfo() : null;
                    if (mGroupInfo != null) {
                        int memberCount = mGroupInfo.getMemberCount();
                        // Floors the count at zero: 5 becomes 4, and 0 stays 0.
                        if (memberCount > 0) {
                            --memberCount;
                        }
                        mGroupInfo.setMemberCount(memberCount);
                        if (conversation.getConversationListener() != null) {
                            conversation.getConversationListener().onGroupMemberCountChange(memberCount);
                        }
                    }
                }
            } else if (opType == 3) {
                // An uninitialized GroupInfo counts as absent, so a join only adjusts the count
                // once group info is loaded; 5 becomes 6.
                mGroupInfo = conversation.isGroupInfoInitialized() ? conversation.getMGroupInfo() : null;
                if (mGroupInfo != null) {
                    int newMemberCount = mGroupInfo.getMemberCount() + 1;
                    mGroupInfo.setMemberCount(newMemberCount);
                    if (conversation.getConversationListener() != null) {
                        conversation.getConversationListener().onGroupMemberCountChange(newMemberCount);
                    }
                }
            } else if (opType == 4) {
                // For another member, a fresh entry holds only the notice's fields and is handed
                // to addOrModifyGroupMember.
                GroupMemberInfo gmi = new GroupMemberInfo(targetUserInfo.userId);
                gmi.setHeadUrl(targetUserInfo.userHeadUrl);
                gmi.setName(targetUserInfo.userName);
                gmi.setIdentify(targetUserInfo.identify);
                gmi.setUserExtra(targetUserInfo.userExtra);
                conversation.addOrModifyGroupMember(gmi);
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onUserInfoChange(gmi);
                }
            }
        }
    }
}
