/*
 * Syncs the user's group list from the server one page at a time and stores each group as a
 * contact, a recent contact and a conversation with its last message and @ status. It also loads
 * group history messages and syncs member info before inserting them. requestGroupPage calls
 * itself from inside each response callback, so pages run one after another. Two preference keys
 * carry state between runs: the server time from the last finished sync and the bubble-group
 * cursor. NewSpaceStrategy decides which list request is sent, when paging stops and how each last
 * message is converted.
 */
package com.fenvolin.lib.im.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatGroupConversation;
import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMRecentContact;
import com.fenvolin.lib.im.IMRecentContactManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.group.GetGroupListResponse;
import com.fenvolin.lib.im.request.http.bean.group.GroupExtendInfo;
import com.fenvolin.lib.im.request.http.bean.group.GroupHistoryBean;
import com.fenvolin.lib.im.request.http.bean.group.GroupHistoryMsgBean;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;
import melrelor.message.MessageFactory;
import melrelor.imdb.ImStorage;
import melrelor.im.NewSpaceStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 群消息拉取
 */
public class GroupDataLoader {

    /**
     * Used as the message-count threshold in loadInitialHistory, doubled to 40 as the page size of
     * most history requests, and used as the page size of the database query in
     * loadConversationsFromDb.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Holds the server "time" of the last page of a finished group-list sync. loadGroupContacts
     * reads it as the syncTime of the next sync and uses 0 when it is absent or not a number.
     */
    public static final String LOAD_CONVERSATION_TIME_KEY = "load_conversation_time_group";
    /**
     * Written whenever a list response carries a positive bubbleGroupCursor, even if later pages
     * fail, and read back as the first page's cursor on the next sync.
     */
    public static final String LOAD_BUBBLE_CURSOR_KEY = "load_bubble_group_cursor";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static GroupDataLoader instance;

    /**
     * The first call creates the instance and later calls return it. No lock is taken.
     */
    public static GroupDataLoader getInstance() {
        if (instance == null) {
            instance = new GroupDataLoader();
        }
        return instance;
    }

    /**
     * onLoadContactComplete fires once, after the last page has been applied. onLoadFail carries
     * the error of whichever page request failed, and pages already applied stay stored.
     */
    public interface ContactLoadCallback {
        void onLoadContactComplete();
        void onLoadFail(int errorCode, String errorMsg);
    }

    /**
     * onLoadError is used for a null response or a failed request, and onLoadPullAll when the
     * server returns no messages. onLoadComplete receives the parsed messages once they have been
     * handed to the conversation.
     */
    public interface HistoryLoadCallback {
        void onLoadError();
        void onLoadComplete(List<IMMessage> messageList);
        void onLoadPullAll();
    }

    /**
     * 群联系人
     */
    public void loadGroupContacts(final ContactLoadCallback callback) {
        // A call on the main thread re-posts itself to executeSingle and returns, so the
        // preference reads and the whole page chain start off the main thread.
        if (AppUtils2.isMainThread()) {
            AppUtils2.executeSingle(new Runnable() {
                @Override
                public void run() {
                    loadGroupContacts(callback);
                }
            });
            return;
        }

        // 读取上次同步时间和cursor（气泡分组分页）
        String timeStr = ImStorage.readPrefString(LOAD_CONVERSATION_TIME_KEY);
        // A missing or non-numeric stored value falls back to 0. For example "abc" gives syncTime
        // 0, and the first page request receives that 0.
        long syncTime = 0;
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                syncTime = Long.parseLong(timeStr);
            } catch (NumberFormatException e) {
                syncTime = 0;
            }
        }

        String cursorStr = ImStorage.readPrefString(LOAD_BUBBLE_CURSOR_KEY);
        // Parsed with the same fallback as syncTime, so a bad stored cursor gives 0.
        long bubbleGroupCursor = 0;
        if (!TextUtils.isEmpty(cursorStr)) {
            try {
                bubbleGroupCursor = Long.parseLong(cursorStr);
            } catch (NumberFormatException e) {
                bubbleGroupCursor = 0;
            }
        }

        // 检查是否为二合一空间策略的首次启动
        boolean isMixUsed = NewSpaceStrategy.isMixStrategyEnabled();
        boolean isFirstTime = false;

        // With the mixed strategy, the current uid is recorded in NewSpaceStrategy before the
        // change check. isFirstTime is true only when a strategy change is reported, and that one
        // value is sent with every page of this run.
        if (isMixUsed) {
            // 记录当前用户ID
            long currentUid = IMSessionManager.getInstance().getCurrentUid();
            NewSpaceStrategy.updateLastUserId(IMHelper.getInstance().getAppContext(), currentUid);

            // 检查策略是否发生变化
            if (NewSpaceStrategy.isMixStrategyEnabled() && NewSpaceStrategy.isStrategyChanged()) {
                isFirstTime = true;
            }
        }

        // 开始分页拉取
        requestGroupPage(1, syncTime, bubbleGroupCursor, isFirstTime, callback);
    }

    /**
     * 分页拉取群列表
     */
    private void requestGroupPage(final int page, final long syncTime,
            final long bubbleGroupCursor, final boolean isFirstTime, final ContactLoadCallback callback) {
        // The current uid is read again for each page, not captured once in loadGroupContacts.
        final long currentUid = IMSessionManager.getInstance().getCurrentUid();

        // 根据策略选择请求方法
        RequestManager.sendThorRequest(NewSpaceStrategy.isMixStrategyEnabled()
                ? HttpRequestFactory.getMixedGroupList(
                        currentUid, page, 100, syncTime, isFirstTime, bubbleGroupCursor)
                : HttpRequestFactory.getGroupList(
                        currentUid, page, 100, syncTime), new IRespCallback() {
            @Override
            public void onSuccess(Object resp) {
                handleGroupListResponse((GetGroupListResponse) resp);
            }

            // Steps run in this order: store the cursor, clear unread counts, apply deletions,
            // update top groups, update normal groups, then either finish or request the next
            // page. A null response ends the chain without calling either callback method.
            private void handleGroupListResponse(GetGroupListResponse response) {
                if (response == null) {
                    return;
                }

                // 更新气泡分组 cursor
                if (response.bubbleGroupCursor > 0) {
                    // The cursor is stored only when positive, so a page with 0 keeps the
                    // previously stored cursor.
                    ImStorage.writePref(LOAD_BUBBLE_CURSOR_KEY, String.valueOf(response.bubbleGroupCursor));
                }

                if (response.clearAllUnreadTime > 0) {
                    // All local group unread counts are cleared before this page's groups are
                    // written with the server's unreadCount.
                    IMChatManager.getInstance().clearAllUnreadByLocal(1);
                }

                // Deleted ids are collected before the top and normal lists are processed, so a
                // group deleted on this page is not added back. For example, group "42" in both
                // deleteList and topList is deleted and then skipped.
                List<Long> deleteList = new ArrayList<>();
                if (response.deleteList != null && !response.deleteList.isEmpty()) {
                    for (GetGroupListResponse.GroupInfoDeleteBean deleteInfo : response.deleteList) {
                        if (deleteInfo.groupId != null) {
                            deleteList.add(Long.valueOf(deleteInfo.groupId));
                        }
                    }
                    IMConversationManager.deleteConversationList(deleteList, 1);
                }

                // 处理置顶群聊
                if (response.topList != null && !response.topList.isEmpty()) {
                    // Top groups are passed with isTopList true, so their topType is applied to
                    // the local top status.
                    List<GetGroupListResponse.GroupInfo> toTopList = new ArrayList<>();
                    for (GetGroupListResponse.GroupInfo groupInfo : response.topList) {
                        if (!deleteList.contains(Long.valueOf(groupInfo.groupId))) {
                            toTopList.add(groupInfo);
                        }
                    }
                    updateGroupContacts(toTopList, true);
                }

                // 处理普通群聊
                if (response.groupList != null && !response.groupList.isEmpty()) {
                    List<GetGroupListResponse.GroupInfo> toRtContactList = new ArrayList<>();
                    for (GetGroupListResponse.GroupInfo groupInfo : response.groupList) {
                        // 删除的群不在加载
                        if (deleteList.contains(Long.valueOf(groupInfo.groupId))) {
                            continue;
                        }
                        // A group that is also in topList is skipped here (List.contains uses
                        // GroupInfo.equals), so it is updated only once, through the top path.
                        if (response.topList == null) {
                            toRtContactList.add(groupInfo);
                        } else if (!response.topList.contains(groupInfo)) {
                            toRtContactList.add(groupInfo);
                        }
                    }
                    updateGroupContacts(toRtContactList, false);
                }

                // 判断是否加载结束
                boolean loadDone;
                // With the mixed strategy, paging ends only on a page whose groupList is null or
                // empty. Otherwise it ends on a page with fewer than 100 groups, which is the page
                // size requested. For example, pages of 100, 100 and 37 groups make three
                // requests.
                if (NewSpaceStrategy.isMixStrategyEnabled()) {
                    loadDone = response.groupList == null || response.groupList.size() == 0;
                } else {
                    loadDone = response.groupList == null || response.groupList.size() < 100;
                }

                if (loadDone) {
                    // response.time is parsed only on the final page and stored only when
                    // positive. It becomes the syncTime of the next loadGroupContacts.
                    long nextSyncTime = Long.parseLong(response.time);
                    if (nextSyncTime > 0) {
                        ImStorage.writePref(LOAD_CONVERSATION_TIME_KEY, String.valueOf(nextSyncTime));
                    }

                    // The callback fires before the strategy mark is cleared and before the
                    // broadcast is sent.
                    if (callback != null) {
                        callback.onLoadContactComplete();
                    }

                    Context context = IMHelper.getInstance().getAppContext();

                    // 设置标志：策略变更处理完成
                    if (NewSpaceStrategy.isMixStrategyEnabled()) {
                        // The changed-strategy mark is cleared only after the whole chain
                        // finishes. A failed page leaves it set.
                        NewSpaceStrategy.clearStrategyChanged();
                    }

                    if (context != null) {
                        // The broadcast is sent only when an app context is available.
                        AppUtils2.sendBroadcastSafely(context, new Intent(IMUtils.ActionUtil.getGroupContactLoadSuccessAction(context)));
                    }
                } else {
                    // The next page keeps the original syncTime and isFirstTime but takes this
                    // response's cursor. The request is made from inside this callback, so at most
                    // one page is in flight.
                    requestGroupPage(page + 1, syncTime, response.bubbleGroupCursor, isFirstTime, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed page stops the chain. Cursors already stored remain, but the sync time
                // is not advanced, so the next sync starts from the old time.
                if (callback != null) {
                    callback.onLoadFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * recentContacts and recentGroupInfos are appended together, so index i refers to the same
     * group in the second loop. A group whose lastMessage is null is skipped entirely. A group
     * whose converted message is null is still saved as a contact, but gets no recent contact or
     * conversation.
     */
    private void updateGroupContacts(List<GetGroupListResponse.GroupInfo> toContactList, boolean isTopList) {
        if (toContactList.isEmpty()) {
            return;
        }

        List<IMContact> updateContactList = new ArrayList<>();
        List<IMRecentContact> recentContacts = new ArrayList<>();
        List<IMChatGroupInfo> recentGroupInfos = new ArrayList<>();

        // 记录每个群的 @ 状态
        Map<Long, Integer> atStatusMap = new HashMap<>();

        for (GetGroupListResponse.GroupInfo groupInfo : toContactList) {
            if (groupInfo.lastMessage == null) {
                continue;  // 过滤掉最后一条消息为空的群组
            }

            // 解析扩展信息
            GroupExtendInfo extendInfo = parseGroupExtend(groupInfo.extend);

            // The contact for the group id is looked up with chat type 1 and cast to
            // IMChatGroupInfo. Its fields are then overwritten from the server row.
            IMChatGroupInfo contactInfo = (IMChatGroupInfo) IMContactManager.getContact(
                    Long.parseLong(groupInfo.groupId), 1, groupInfo.groupType);

            contactInfo.mName = groupInfo.groupName;
            // messageRemind 1 turns do-not-disturb on, and any other value turns it off.
            contactInfo.mChatConfig.isDisturb = (groupInfo.messageRemind == 1);
            contactInfo.lastMessageSenderUserName = groupInfo.lastMessageSenderName;
            contactInfo.lastReadMessageId = groupInfo.lastReadMessageId;
            contactInfo.identity = groupInfo.identity;
            contactInfo.mHeadUrl = groupInfo.groupHeadImg;
            contactInfo.memberStatus = groupInfo.memberStatus;
            contactInfo.groupType = groupInfo.groupType;
            contactInfo.atMessage = groupInfo.atMessage;
            contactInfo.memberCount = groupInfo.memberCount;
            contactInfo.ownerShopId = groupInfo.hostShopId;
            contactInfo.mGroupNotice = groupInfo.imAnnouncement;
            contactInfo.mGroupNoticeTop = groupInfo.announcementTop;
            contactInfo.mGroupExtension = groupInfo.extend;

            // 设置群头像
            contactInfo.setGroupPortrait(groupInfo.portraitList);

            long groupId = Long.parseLong(groupInfo.groupId);

            // 处理最后一条消息
            IMMessage lastMessage;
            // The space conversion is used only when the mixed strategy is on and the contact is a
            // new-space group. It can return null for incomplete data, and it sets no sender name.
            if (NewSpaceStrategy.isMixStrategyEnabled() && contactInfo.isNewSpaceType()) {
                lastMessage = convertLastMessageForSpace(groupInfo.lastMessage, groupInfo.groupId, extendInfo);
            } else {
                lastMessage = convertLastMessage(groupInfo.lastMessage);
                // The group list names the last message's sender; its contact is made from the id alone.
                if (lastMessage != null) {
                    lastMessage.mFromContact.mName = groupInfo.lastMessageSenderName;
                }
            }

            // For example, a space message with an empty time converts to null, so the group is
            // stored as a contact only.
            if (lastMessage == null) {
                updateContactList.add(contactInfo);
                continue;
            }
            // The stored recent contact for the group is loaded, and its unread count, last
            // message and relation are replaced from this row.
            IMRecentContact recentContact = IMRecentContactManager.loadRecentContact(groupId, 1);
            recentContact.mUnreadCount = groupInfo.unreadCount;
            recentContact.mRcLastMessage = lastMessage;
            recentContact.mLastMsgId = lastMessage.mMsgID;
            recentContact.mUserFriendRelation = 1;

            // Only top-list groups are handled here: topType 1 sets the group on top, 2 clears it,
            // and other values leave the local status unchanged.
            if (isTopList){
                // 按服务端置顶类型修正本地置顶状态
                if (groupInfo.topType == 1) {
                    recentContact.changeTopStatus(1);
                } else if (groupInfo.topType == 2) {
                    recentContact.changeTopStatus(0);
                }
            }
            updateContactList.add(contactInfo);
            recentContacts.add(recentContact);
            recentGroupInfos.add(contactInfo);

            // 记录 @ 状态
            int atStatus = groupInfo.atType;
            // The server atType is used unless it is 0. A positive labelLevel then gives 1 when it
            // is at least 10 and 0 otherwise. For example, atType 0 with labelLevel 12 gives 1,
            // and with labelLevel 5 it stays 0.
            if (atStatus == 0 && extendInfo != null && extendInfo.specialInfo != null) {
                if (extendInfo.specialInfo.labelLevel > 0) {
                    atStatus = extendInfo.specialInfo.labelLevel >= 10 ? 1 : 0;
                }
            }
            atStatusMap.put(groupId, atStatus);
        }

        // Writes run in this order: contacts, the recent-contact cache, one conversation per
        // recent contact, then a single database write of all last messages.
        IMContactManager.addOrUpdateContact(updateContactList, 1);
        IMRecentContactManager.cacheRecentContacts(recentContacts);
        List<IMMessage> lastDBMessageList = new ArrayList<>();
        for (int i = 0; i < recentContacts.size(); i++) {
            List<IMMessage> conversationLastMessageList = new ArrayList<>();
            // Each conversation is given a one-element list holding its last message.
            if (recentContacts.get(i).mRcLastMessage != null) {
                conversationLastMessageList.add(recentContacts.get(i).mRcLastMessage);
                lastDBMessageList.add(recentContacts.get(i).mRcLastMessage);

                // 更新 conversation 和 @ 状态
                long groupId = recentContacts.get(i).uid;
                IMChatGroupInfo imChatGroupInfo = recentGroupInfos.get(i);
                IMConversation conversation = IMConversationManager.getConversation(groupId, 1,
                        imChatGroupInfo.groupType, conversationLastMessageList, false);

                // 更新 @ 状态
                if (atStatusMap.containsKey(groupId)) {
                    conversation.saveGroupAtStatus(atStatusMap.get(groupId), true);
                }
            }
        }
        // All last messages of this batch are written in one call together with their recent
        // contacts.
        ImStorage.updateMessages(lastDBMessageList, recentContacts);
    }

    /**
     * 解析群扩展信息
     */
    private GroupExtendInfo parseGroupExtend(String extend) {
        // An empty string and any parse error both return null, so callers treat a malformed
        // extend the same as a missing one.
        if (TextUtils.isEmpty(extend)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(extend);
            GroupExtendInfo info = new GroupExtendInfo();
            // Missing keys take the opt defaults: 0 for numbers and an empty string for text.
            info.spaceId = json.optLong("spaceId");
            info.groupType = json.optInt("groupType");
            info.groupId = json.optLong("groupId");
            info.lastMessageId = json.optLong("lastMessageId");
            info.groupLogo = json.optString("groupLogo");

            // specialInfo is filled only when the key is present. If its value is not an object,
            // the whole parse falls into the catch and returns null.
            if (json.has("specialInfo")) {
                JSONObject specialObj = json.getJSONObject("specialInfo");
                GroupExtendInfo.SpecialInfo special = new GroupExtendInfo.SpecialInfo();
                special.color = specialObj.optString("color");
                special.labelLevel = specialObj.optInt("labelLevel");
                special.text = specialObj.optString("text");
                info.specialInfo = special;
            }

            return info;
        } catch (Exception e) {
            ImLog.error("parseGroupExtend error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The ids and time are read with Long.parseLong, so a non-numeric field throws
     * NumberFormatException to the caller instead of returning null. Only a null lastMessage
     * returns null.
     */
    private IMMessage convertLastMessage(GetGroupListResponse.LastMessage lastMessage) {
        if (lastMessage != null) {
            IMMessage message;
            // The direction is chosen by sender: the current user's own message becomes a send
            // message, and anyone else's becomes a receive message.
            if (Long.parseLong(lastMessage.fromUid) == IMSessionManager.getInstance().getCurrentUid()) {
                message = IMMessage.createSendMessage(lastMessage.msgMediaType);
            } else {
                message = IMMessage.createReceiveMessage(lastMessage.msgMediaType);
            }
            message.mChatType = 1;
            message.mMsgType = lastMessage.msgType;
            message.mFromContact = new IMContact(Long.parseLong(lastMessage.fromUid));
            message.mToContact = new IMContact(Long.parseLong(lastMessage.gid));
            message.mMsgTime = Long.parseLong(lastMessage.time);
            // The local message id and the server message id are taken from separate fields here,
            // unlike the space conversion, which sets both from servMsgid.
            message.mMsgID = Long.parseLong(lastMessage.msgid);
            message.mServerMsgID = Long.parseLong(lastMessage.servMsgid);
            message.mMsgContent = MessageFactory.createMessage(
                    message.mMsgType, lastMessage.msgMediaType, lastMessage.msgData,
                    IMUtils.parseAttributes(lastMessage.detail));
            // The message is marked as status 1 and as a history message.
            message.mMsgStatus = 1;
            message.mIsHistoryMsg = true;
            message.mUserData = lastMessage.userData;
            return message;
        }
        return null;
    }

    /**
     * 空间最后消息转换（支持标注前缀和容错）
     */
    private IMMessage convertLastMessageForSpace(GetGroupListResponse.LastMessage lastMessage,
                                                  String groupId, GroupExtendInfo extendInfo) {
        // An incomplete row returns null instead of throwing. Unlike convertLastMessage, the
        // result is always a receive message.
        if (lastMessage == null ||
            TextUtils.isEmpty(lastMessage.time) ||
            TextUtils.isEmpty(lastMessage.servMsgid)) {
            return null;
        }

        // 容错处理：mediaType 和 msgType
        if (lastMessage.msgMediaType == 0) {
            lastMessage.msgMediaType = 1;
        }
        if (lastMessage.msgType == 0) {
            lastMessage.msgType = 1;
        }

        IMMessage message = IMMessage.createReceiveMessage(lastMessage.msgMediaType);
        message.mChatType = 1;
        message.mMsgType = lastMessage.msgType;

        // fromUid 为空或无法解析时使用当前用户
        if (TextUtils.isEmpty(lastMessage.fromUid)) {
            // An empty or unparsable fromUid falls back to the current user's contact.
            message.mFromContact = IMSessionManager.getInstance().getCurrentContact();
        } else {
            try {
                long fromUid = Long.parseLong(lastMessage.fromUid);
                message.mFromContact = new IMContact(fromUid);
            } catch (Exception e) {
                e.printStackTrace();
                message.mFromContact = IMSessionManager.getInstance().getCurrentContact();
            }
        }


        // The recipient comes from the groupId argument, not from lastMessage.gid.
        message.mToContact = new IMContact(Long.parseLong(groupId));
        message.mMsgTime = Long.parseLong(lastMessage.time);
        message.mServerMsgID = Long.parseLong(lastMessage.servMsgid);
        // The local id is set equal to the server id.
        message.mMsgID = message.mServerMsgID;

        // 标注前缀：specialInfo 存在、labelLevel != 10、text 非空
        String msgData = lastMessage.msgData;
        // The label prefix is added only when specialInfo has non-empty text and labelLevel is not
        // 10. For example, text "X" with an empty color gives "<font color='#F53939'>X</font>"
        // followed by the original msgData.
        if (extendInfo != null &&
            extendInfo.specialInfo != null &&
            extendInfo.specialInfo.labelLevel != 10 &&
            !TextUtils.isEmpty(extendInfo.specialInfo.text)) {

            String color = TextUtils.isEmpty(extendInfo.specialInfo.color)
                           ? "#F53939"
                           : extendInfo.specialInfo.color;

            msgData = "<font color='" + color + "'>" +
                      extendInfo.specialInfo.text +
                      "</font>" + lastMessage.msgData;
        }

        // No attributes are passed, unlike convertLastMessage, which parses detail.
        message.mMsgContent = MessageFactory.createMessage(
                message.mMsgType, lastMessage.msgMediaType, msgData, null);
        message.mMsgStatus = 1;
        message.mIsHistoryMsg = true;
        return message;
    }

    /**
     * 从数据库加载指定 ID 的群聊会话
     */
    public static void loadConversationsByIds(final Set<Long> userIdSet, final IMConversationManager.LoadCompleteListener listener) {
        // The database read runs on the executePacket worker, so the listener is called on that
        // thread.
        AppUtils2.executePacket(() -> {
            loadConversationsFromDb(userIdSet, listener);
        });
    }

    private static void loadConversationsFromDb(Set userIdSet, IMConversationManager.LoadCompleteListener listener) {
        // One page of up to DEFAULT_PAGE_SIZE stored items of chat type 1 is read for the given
        // ids. The listener is called after the conversations have been created.
        IMConversationManager.createConversationFromDb(ImStorage.queryItemsPaged(1, userIdSet, DEFAULT_PAGE_SIZE), 1);
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    public void loadInitialHistory(IMConversation conversation) {
        // Nothing is requested when 20 or more messages are already loaded. Otherwise the newest
        // 40 are requested (anchor Long.MAX_VALUE, direction 0, isFirstTime true). Only a failure
        // is shown to the user, as a toast on the UI thread.
        if (conversation.getAllMessage().size() >= DEFAULT_PAGE_SIZE) {
            return;
        }
        int pageSize = 2 * DEFAULT_PAGE_SIZE;
        loadGroupHistoryMsg(conversation, Long.MAX_VALUE, pageSize, 0, true, new HistoryLoadCallback() {
            @Override
            public void onLoadError() {
                SystemUtils.runInUIThread(() -> {
                   showRequestFailedToast();
                });
            }

            @Override
            public void onLoadComplete(List<IMMessage> messageList) {

            }

            @Override
            public void onLoadPullAll() {

            }

            private void showRequestFailedToast() {
                ToastUtil2.showToast(IMHelper.getInstance().getAppContext(), "服务器请求失败，请重试");
            }
        });
    }

    public void loadLatestHistory(IMConversation conversation, boolean isInitial, HistoryLoadCallback callback) {
        IMMessage firstMsg = conversation.getFirstMsg();
        // The request is anchored on the oldest loaded message, or on Long.MAX_VALUE when the
        // conversation is empty, with direction 0 and page size 40.
        long targetServId = (firstMsg == null) ? Long.MAX_VALUE : firstMsg.mServerMsgID;
        loadGroupHistoryMsg(conversation, targetServId, DEFAULT_PAGE_SIZE * 2, 0, isInitial, callback);
    }

    public void loadHistoryByDirection(IMConversation conversation,
                                       int loadHistoryType, HistoryLoadCallback callback) {
        // Type 0 anchors on the first message's server id and any other value on the last
        // message's. An empty conversation falls back to Long.MAX_VALUE or 0.
        IMMessage firstMsg = conversation.getFirstMsg();
        IMMessage lastMsg = conversation.getLastMsg();
        long fistMsgServId = (firstMsg == null) ? Long.MAX_VALUE : firstMsg.mServerMsgID;
        long lastMsgServId = (lastMsg == null) ? 0 : lastMsg.mServerMsgID;

        int pageSize = 2 * DEFAULT_PAGE_SIZE;
        // For example, direction 0 with an empty conversation anchors at Long.MAX_VALUE, and
        // direction 1 anchors at 0.
        long targetMsgId = loadHistoryType == 0 ? fistMsgServId : lastMsgServId;
        loadGroupHistoryMsg(conversation, targetMsgId, pageSize,
                loadHistoryType, false, callback);
    }

    /**
     * On success the member info for the senders is synced first and the messages are saved after
     * that, with isTeacherOnly false. Which callback method fires depends on the response: null
     * gives onLoadError, an empty list gives onLoadPullAll, and anything else gives
     * onLoadComplete.
     */
    public void loadGroupHistoryMsg(final IMConversation conversation,
                                    final long msgId, final int pageSize, final int loadHistoryType,
                                    final boolean isFirstTime, final HistoryLoadCallback callback) {
        // The group id is read from the conversation's participant id.
        final long gId = conversation.mParticipant.mId;

        RequestManager.sendThorRequest(HttpRequestFactory.createGetGroupHistoryMessage(
                IMSessionManager.getInstance().getCurrentUid(), gId, msgId, pageSize, loadHistoryType), new IRespCallback() {
            @Override
            public void onSuccess(Object resp) {
                handleHistoryResponse((GroupHistoryBean)resp);
            }

            private void handleHistoryResponse(GroupHistoryBean groupHistoryBean) {
                if (groupHistoryBean == null) {
                    ImLog.logGroup("load history msg is null");
                    if (callback != null) {
                        callback.onLoadError();
                    }
                    return;
                }
                if (groupHistoryBean.getGroupMsgList() == null || groupHistoryBean.getGroupMsgList().isEmpty()) {
                    if (callback != null) {
                        callback.onLoadPullAll();
                    }
                    return;
                }
                syncMembersThenSave(conversation, msgId, isFirstTime, groupHistoryBean,
                        callback, loadHistoryType, false);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ImLog.logGroup("-lz- loadGroupHistoryMsgFromServer startMsgId: " + msgId
                        + ", direction: " + loadHistoryType);
                if (callback != null) {
                    callback.onLoadError();
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    public void loadGroupHistoryForConversation(final IMChatGroupConversation conversation,
                                                boolean isLoadTeacher) {
        // Nothing is requested when 200 or more messages are already loaded. Otherwise up to 200
        // messages are requested from the newest, optionally limited to teacher messages. The
        // callback ignores every outcome, and messages reach the conversation through
        // handleHistoryBean.
        if (conversation.getAllMessage().size() >= 200) {
            return;
        }

        int pageSize = 200;
        long systemPreferGroupMsgId = Long.MAX_VALUE;
        final long groupId = ((IMChatGroupInfo) conversation.mParticipant).mId;
        final int teacherOnly = isLoadTeacher ? 1 : 0;
        loadGroupHistoryByCondition(groupId, systemPreferGroupMsgId, pageSize,
                teacherOnly, new HistoryLoadCallback() {
                    @Override
                    public void onLoadError() {

                    }

                    @Override
                    public void onLoadComplete(List<IMMessage> messageList) {

                    }

                    @Override
                    public void onLoadPullAll() {

                    }
                });
    }

    /**
     * This request sends no user id. An isTeacherOnly value of 1 makes the messages be inserted as
     * special ones.
     */
    public void loadGroupHistoryByCondition(long groupId, long targetGroupMsgId,
                                                int pageSize, int isTeacherOnly, HistoryLoadCallback callback) {
        final long gId = groupId;
        RequestManager.sendThorRequest(HttpRequestFactory.createGetGroupHistoryMessageByCondition(
                gId, targetGroupMsgId, pageSize, isTeacherOnly), new IRespCallback() {
            @Override
            public void onSuccess(Object resp) {
                handleHistoryBeanResponse((GroupHistoryBean)resp);
            }

            private void handleHistoryBeanResponse(GroupHistoryBean groupHistoryBean) {
                if (groupHistoryBean == null) {
                    ImLog.logGroup("load history msg is null");
                    if (callback != null) {
                        callback.onLoadError();
                    }
                    return;
                }
                ImLog.debug("-lz- 请求消息 isTeacherOnly: " + isTeacherOnly);
                if (groupHistoryBean.getGroupMsgList() == null || groupHistoryBean.getGroupMsgList().isEmpty()) {
                    if (callback != null) {
                        callback.onLoadPullAll();
                    }
                    return;
                }
                boolean isSpecial = (isTeacherOnly == 1);
                handleHistoryBean(gId, groupHistoryBean, callback, isSpecial);
            }

            @Override
            public void onError(int i, String s) {
                ImLog.logGroup("history message:load group history message fail");
                if (callback != null) {
                    callback.onLoadError();
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    private void handleHistoryBean(final long groupId, final GroupHistoryBean groupHistoryBean,
                                   HistoryLoadCallback callback, final boolean isTeacherOnly) {
        // A parse result with no messages calls onLoadComplete with the empty list and stops, but
        // only when a callback is given. Without a callback, processing continues.
        List<IMMessage> messages = groupHistoryBean.parseToMessage(groupId).msgList;
        if (messages.isEmpty() && callback != null) {
            callback.onLoadComplete(messages);
            return;
        }
        List<Long> uids = new ArrayList<>();
        // Every sender id is parsed with Long.parseLong and sent to the member sync.
        for (GroupHistoryMsgBean groupHistoryMsgBean : groupHistoryBean.getGroupMsgList()) {
            uids.add(Long.parseLong(groupHistoryMsgBean.fromUid));
        }
        long lastMsgId = Long.parseLong(groupHistoryBean.lastMsgId);
        long lastMsgTime = Long.parseLong(groupHistoryBean.lastMsgTime);
        // Messages are inserted and the callback is called only when a conversation for the group
        // already exists. Otherwise the response is dropped.
        if (IMConversationManager.hasConversation(groupId)) {
            final IMChatGroupConversation conversation
                    = (IMChatGroupConversation) IMConversationManager.getConversation(groupId, 1);
            final List<IMMessage> messagesFinal = messages;
            // Success and failure both insert the same messages and report completion, so a failed
            // member sync does not block them.
            IMChatGroupManager.getInstance().syncGetGroupMemberInfo(groupId, uids, new IMChatGroupManager.GroupMemberLoadListener() {
                @Override
                public void loadSuccess() {
                    conversation.insertMessages(messagesFinal, isTeacherOnly);
                    if (callback != null) {
                        callback.onLoadComplete(messagesFinal);
                    }
                }

                @Override
                public void loadFail() {
                    conversation.insertMessages(messagesFinal, isTeacherOnly);
                    if (callback != null) {
                        callback.onLoadComplete(messagesFinal);
                    }
                }
            });
        }
    }

    /**
     * 同步群成员信息后保存消息
     */
    private void syncMembersThenSave(final IMConversation conversation,
                                     final long msgId, final boolean isFirstTime, final GroupHistoryBean groupHistoryBean,
                                     final HistoryLoadCallback callback, final int loadHistoryType,
                                     final boolean isTeacherOnly) {
        final long gId = conversation.mParticipant.mId;
        // The parse result is read once. It supplies both the messages and the read marker used
        // later.
        final GroupHistoryBean.GroupHistoryParseBean groupHistoryPraseBean = groupHistoryBean.parseToMessage(gId);
        final List<IMMessage> messages = groupHistoryPraseBean.msgList;
        if (messages.isEmpty() && callback != null) {
            callback.onLoadComplete(messages);
            return;
        }
        List<Long> uids = new ArrayList<>();
        for (GroupHistoryMsgBean groupHistoryMsgBean : groupHistoryBean.getGroupMsgList()) {
            uids.add(Long.parseLong(groupHistoryMsgBean.fromUid));
        }

        // Success and failure both go on to saveHistoryMessages, so the messages are saved whether
        // or not the member sync worked.
        IMChatGroupManager.getInstance().syncGetGroupMemberInfo(gId, uids, new IMChatGroupManager.GroupMemberLoadListener() {
            @Override
            public void loadSuccess() {
                saveHistoryMessages(conversation, msgId, messages,
                        groupHistoryPraseBean.tempReadMsgTag, isFirstTime, callback, loadHistoryType, isTeacherOnly);
            }

            @Override
            public void loadFail() {
                saveHistoryMessages(conversation, msgId, messages,
                        groupHistoryPraseBean.tempReadMsgTag, isFirstTime, callback, loadHistoryType, isTeacherOnly);
            }
        });
    }

    /**
     * 保存历史消息到会话
     */
    private void saveHistoryMessages(IMConversation conversation, long msgId,
                                     List<IMMessage> messages, IMMessage tempReadMsgTag,
                                     boolean isFirstTime, HistoryLoadCallback callback,
                                     int loadHistoryType, boolean isTeacherOnly) {
        // A group conversation takes the messages through insertMessages. Any other conversation
        // receives them through addGroupMsgInUIThreadRemoveRepeat and then has its last-read
        // message set.
        if (conversation instanceof IMChatGroupConversation) {
            ((IMChatGroupConversation) conversation).insertMessages(messages, isTeacherOnly);
        } else {
            // The Long.MAX_VALUE anchor (the newest page) passes true as the second and fourth
            // arguments. Other anchors pass true as the second argument only for direction 0.
            if (msgId == Long.MAX_VALUE) {
                ImLog.logGroup("has trgger load msgList with long maxValue");
                conversation.addGroupMsgInUIThreadRemoveRepeat(messages, true,
                        isFirstTime, true, false);
            } else {
                conversation.addGroupMsgInUIThreadRemoveRepeat(messages, loadHistoryType == 0,
                        isFirstTime, false, false);
            }
            conversation.setGroupLastReadMsg(tempReadMsgTag);
        }
        // The callback fires after the messages have been handed to the conversation.
        if (callback != null) {
            callback.onLoadComplete(messages);
        }
    }

}
