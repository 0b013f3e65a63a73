/*
 * Keeps a process-wide registry of chat conversations in memory, keyed by peer or group uid, with
 * a second map for conversations that live only in memory and are made by the forceCreate methods.
 * Lookups try the main map first and then the temporary map. On a miss, createConversation builds
 * a conversation from RoamingCache messages and picks a subclass from the chat type, the group
 * type and a few fixed uids. Sent, received, recalled and edited messages pass through
 * saveMessages and the update methods into the matching conversation, and are mirrored to a
 * sub-account temporary conversation when the session is a child customer-service account. Deletes
 * clear the maps, local storage and notifications, and changes reach the UI as app broadcasts from
 * notifyConversationChange, notifyChatUIChange and related methods.
 */
package com.fenvolin.lib.im;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvolin.lib.im.audio.AutoPlayManager;
import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.notify.IMNotificationManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.ui.subaccount.IMSubAccountConversation;
import com.fenvolin.lib.im.ui.subaccount.OfflineMsgFolderConversation;
import com.fenvolin.lib.im.ui.wechatmsg.IMWeChatConversation;
import com.fenvolin.lib.im.util.GroupIdUtil;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import melrelor.chatdb.ContactRecord;
import melrelor.chatdb.RoamingCache;
import melrelor.im.NewSpaceStrategy;
import melrelor.imdb.ImStorage;
import melrelor.message.MessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static state and static methods. Both maps are shared by every caller in the process,
 * so a conversation that one screen changes is the same object that other screens see.
 */
public class IMConversationManager {

    /**
     * Reports the result of the server-side path of deleteConversation. Both callbacks are posted
     * to the UI thread through SystemUtils.runInUIThread.
     */
    public interface DeleteCallback {

        void onSuccess();

        /**
         * desc is a fixed user-facing text supplied by this class. The server's error code and
         * description are only logged.
         */
        void onFail(String desc);

    }

    public interface LoadCompleteListener {

        void onLoadComplete();
    }


    /**
     * Main registry, keyed by the uid that getConversationTargetUid returns: the group id for
     * group chats and the participant uid otherwise. saveMessages runs off the main thread, so the
     * map is concurrent, and loops over values() see a weakly consistent view without throwing
     * ConcurrentModificationException. The field is not final because clear() replaces it.
     */
    private static Map<Long, IMConversation> mConversations = new ConcurrentHashMap<Long, IMConversation>();

    //仅保存在内存中的临时会话（群直播、子账号、微信通道）
    private static Map<Long, IMConversation> mMemoryTempConversations = new ConcurrentHashMap<Long, IMConversation>();


    /**
     * Never instantiated; every member is static.
     */
    private IMConversationManager() {

    }



    /**
     * Same as the four-argument form with subType 0.
     */
    private static IMConversation createConversation(long conversationUid, int chatType, List<IMMessage> msgList) {
        return createConversation(conversationUid, chatType, 0, msgList);
    }
    /**
     * Picks the conversation class, stamps the creation time and stores the result in
     * mConversations, replacing any entry with the same uid. The msgList is passed only to the
     * plain IMConversation constructor; the special subclasses are built from the uid alone. For
     * example, chatType 0 with uid 7900000000000000000L yields an OfflineMsgFolderConversation and
     * ignores the messages given.
     */
    private static IMConversation createConversation(long conversationUid,int chatType,int subType, List<IMMessage> msgList) {
        IMConversation res = null;
        // For group chats the contact is fetched through IMContactManager and cast to
        // IMChatGroupInfo, so a chatType 1 contact is expected to be group info. Only groupType 7
        // gets the IMChatGroupConversation subclass.
        if (chatType == 1 && ((IMChatGroupInfo)IMContactManager.getContact(conversationUid, chatType, subType)).groupType == 7) {
            res = new IMChatGroupConversation(conversationUid);
        }
        // The fixed-uid checks apply only to one-to-one chats. The uids are distinct, so at most
        // one of them matches.
        if(chatType == 0){
            if(conversationUid == 7070000000000000000L){
                res = new NewSpaseConversation(conversationUid);
            }
            if(conversationUid == 7090000000000000000L){
                res = new PurpleChatConversation(conversationUid);
            }
            // Both 7800000000000000000L and 7810000000000000000L become WeChatFolderConversation;
            // sort orders the pair by uid.
            if(conversationUid == 7800000000000000000L){
                res = new WeChatFolderConversation(conversationUid);
            }
            if(conversationUid == 7810000000000000000L){
                res = new WeChatFolderConversation(conversationUid);
            }
            if(conversationUid == 7900000000000000000L){
                res = new OfflineMsgFolderConversation(conversationUid);
            }
        }
        // Any uid or group type not matched above falls back to the generic conversation, which is
        // the one that holds msgList.
        if (res == null) {
            res = new IMConversation(conversationUid, msgList, chatType);
        }
        // Records when the conversation object was made, before it has any activity.
        res.mEmptyConversationTimeTag = System.currentTimeMillis();


        // Storing the result here makes it visible to getConversation, hasConversation and the
        // list, unread and key methods right away, without any broadcast.
        mConversations.put(conversationUid, res);
        return res;
    }


    /**
     * 会话列表排序规则
     * 1. 所有会话首先根据置顶的数字大小进行排序, 数字大的在上， 数字小的在下
     * 2. 置顶数字一样(如0)，根据最后一条消息的时间进行排序
     *
     * @param lists
     */

    public static void sort(List<IMConversation> lists) {
        // Sorts the list in place. Ranks, highest first: uid 7900000000000000000L or an
        // OfflineMsgFolderConversation; uid 8000000000000000000L in a child customer-service
        // session; the WeChat folders; uids 7090000000000000000L and 7070000000000000000L when the
        // mix strategy is off; then higher mTopStatus; then newer getLastMsgTime. Example: two
        // plain conversations, both with top status 0 and last times 200 and 100, sort as 200 then
        // 100.
        try {
            // Sets a JVM-wide property. On runtimes that honour it, Arrays.sort uses the legacy
            // merge sort, which does not check the comparator's contract and stays stable, so
            // equal elements keep their input order.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(lists, new Comparator<IMConversation>() {

                @Override
                public int compare(IMConversation o1, IMConversation o2) {
                    //离线消息文件夹永远排在最前面
                    if(o1 instanceof OfflineMsgFolderConversation || o1.mRecentContact.uid == 7900000000000000000L){
                        return -1;
                    }
                    else if(o2 instanceof OfflineMsgFolderConversation || o2.mRecentContact.uid == 7900000000000000000L){
                        return 1;
                    }

                    // Checked on every comparison. The 8000000000000000000L rule applies only
                    // while the session is a child customer-service account.
                    if(IMSessionManager.getInstance().isChildCustomService()){
                        //子账号会话，客服会话永远排在最上面
                        if(o1.mRecentContact.uid == 8000000000000000000L){
                            // Comparing also changes data: changeTopStatus(1) is called on the
                            // record of the matched conversation each time it is compared.
                            o1.mRecentContact.changeTopStatus(1);
                            return -1;
                        }
                        else if(o2.mRecentContact.uid == 8000000000000000000L){
                            o2.mRecentContact.changeTopStatus(1);
                            return 1;
                        }
                    }


                    //微信文件夹会话永远排在最前面
                    if(o1 instanceof WeChatFolderConversation && o2 instanceof WeChatFolderConversation){
                        return Long.compare(o1.mRecentContact.uid, o2.mRecentContact.uid);
                    }
                    // A WeChat folder matched by class or by uid 7800000000000000000L ranks above
                    // anything that reached this point.
                    if(o1 instanceof WeChatFolderConversation || o1.mRecentContact.uid == 7800000000000000000L){
                        return -1;
                    }
                    else if(o2 instanceof WeChatFolderConversation || o2.mRecentContact.uid == 7800000000000000000L){
                        return 1;
                    }


                    //微信文件夹会话永远排在最前面
                    if(o1 instanceof WeChatFolderConversation || o1.mRecentContact.uid == 7810000000000000000L){
                        return -1;
                    }
                    else if(o2 instanceof WeChatFolderConversation || o2.mRecentContact.uid == 7810000000000000000L){
                        return 1;
                    }

                    //新版聊天记录and新版在线客服 && 老版聊天记录and老版在线客服 排到最前面
                    if(!NewSpaceStrategy.INSTANCE.isMixStrategyEnabled()){
                        if(o1.mRecentContact.uid == 7090000000000000000L){
                            o1.mRecentContact.changeTopStatus(1);
                            return -1;
                        }
                        else if(o2.mRecentContact.uid == 7090000000000000000L){
                            o2.mRecentContact.changeTopStatus(1);
                            return 1;
                        }
                        if(o1.mRecentContact.uid == 7070000000000000000L){
                            o1.mRecentContact.changeTopStatus(1);
                            return -1;
                        }
                        else if(o2.mRecentContact.uid == 7070000000000000000L){
                            o2.mRecentContact.changeTopStatus(1);
                            return 1;
                        }
                    }


                    // compare topStatus first
                    if (o1.mRecentContact.mTopStatus > o2.mRecentContact.mTopStatus) {
                        return -1;
                    } else if (o1.mRecentContact.mTopStatus < o2.mRecentContact.mTopStatus) {
                        return 1;
                    } else {
                        // then compare last message time
                        if (o1.getLastMsgTime() > o2.getLastMsgTime()) {
                            return -1;
                        } else if (o1.getLastMsgTime() < o2.getLastMsgTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
        } catch (IllegalArgumentException exception) {
            ImLog.debug("get all conversation fail");
        }
    }

    /**
     * 获取会话相关人的uid
     *
     * @param message
     * @return
     */
    public static long getConversationTargetUid(IMMessage message) {
        // For a group message the conversation belongs to the destination, which is the group. For
        // a one-to-one message it belongs to the participant. Example: a group message to group G
        // from user U maps to G, and a private message from U maps to U.
        return message.mChatType == 1 ? message.mToContact.mId : message.getParticipantUid();
    }


    /**
     * 群直播-强制创建群直播会话
     */
    public static IMChatGroupConversation forceCreateLiveGroupConversation(long mGroupID){
        // Any existing temporary entry for this id is removed and replaced with a new empty
        // IMChatGroupConversation. mConversations is not touched, so getConversation still returns
        // a main-map entry with the same id ahead of this one.
        IMConversation mConversation = mMemoryTempConversations.get(mGroupID);
        if(mConversation != null){
            ImLog.logConver("force create livegroup conversation and delete old ");
            deleteMemoryTempConversation(mGroupID);
        }
        IMChatGroupConversation mNewConversation = new IMChatGroupConversation(mGroupID);
        mMemoryTempConversations.put(mGroupID,mNewConversation);
        return mNewConversation;
    }

    /**
     * 子账号-强制创建子账号会话
     */
    public static IMSubAccountConversation forceCreateSubAccountConversation(long mUid){
        // Same replace-and-store pattern for the sub-account conversation: the previous temporary
        // object and its in-memory messages are dropped.
        IMConversation mConversation = mMemoryTempConversations.get(mUid);
        if(mConversation != null){
            ImLog.logConver("force create livegroup conversation and delete old ");
            deleteMemoryTempConversation(mUid);
        }
        IMSubAccountConversation mNewConversation = new IMSubAccountConversation(mUid);
        mMemoryTempConversations.put(mUid,mNewConversation);
        return mNewConversation;
    }


    /**
     * 微信通道-强制创建微信会话
     */
    public static IMWeChatConversation forceCreateWeChatConversation(long mUid,int mConversationType){
        // mConversationType is set before the conversation is put in the map, so a concurrent
        // getTempConversation never sees it without a type.
        IMConversation mConversation = mMemoryTempConversations.get(mUid);
        if(mConversation != null){
            ImLog.logConver("force create livegroup conversation and delete old ");
            deleteMemoryTempConversation(mUid);
        }
        IMWeChatConversation mNewConversation = new IMWeChatConversation(mUid);
        mNewConversation.mConversationType = mConversationType;
        mMemoryTempConversations.put(mUid,mNewConversation);
        return mNewConversation;
    }

    /**
     * 获取会话，如果内存中不存在， 则创建并保存进内存
     *
     * @param conversationUid
     * @return
     */
    public static IMConversation getConversation(long conversationUid, int chatType) {
        // Defaults to broadcasting a conversation change when a new conversation has to be
        // created.
        return getConversation(conversationUid, chatType, true);
    }

    /**
     * 获取会话，如果内存中不存在， 则创建并保存进内存
     *
     * @param conversationUid
     * @return
     */
    public static IMConversation getConversation(long conversationUid, int chatType, boolean needNotifyConversationChange) {
        // Defaults subType to 0, which reaches createConversation and IMContactManager.getContact.
        return getConversation(conversationUid, chatType, 0 ,needNotifyConversationChange);
    }

    /**
     * Never returns null. A miss in both maps builds a new conversation from the RoamingCache
     * messages and stores it in the main map, never the temporary map. The broadcast is sent only
     * when a conversation was created, and only if asked for.
     */
    public static IMConversation getConversation(long conversationUid, int chatType, int subType ,boolean needNotifyConversationChange) {
        IMConversation conversation = mConversations.get(conversationUid);
        if(conversation == null){
            conversation = mMemoryTempConversations.get(conversationUid);
        }
        if (conversation == null) {
            List<IMMessage> mMsgList = RoamingCache.getInstance().getMessages(conversationUid, chatType);
            conversation = createConversation(conversationUid, chatType, subType, mMsgList);
            if (needNotifyConversationChange) {
                notifyConversationChange();
            }
        }
        // Runs on hits too, so a conversation added without a participant, for example through
        // addConversation, gets its contact here on first lookup.
        if(conversation.mParticipant == null){
            conversation.mParticipant = IMContactManager.getContact(conversationUid, chatType, subType);
        }
        return conversation;
    }


    /**
     * Looks only at the temporary map and returns null when the uid has no entry there. It never
     * creates anything.
     */
    public static IMConversation getTempConversation(long mUid) {
        return mMemoryTempConversations.get(mUid);
    }

    /**
     * Defaults subType to 0.
     */
    public static IMConversation getConversation(long conversationUid, int chatType, List<IMMessage> msgList, boolean needNotifyConversationChange) {
        return getConversation(conversationUid, chatType, 0, msgList, needNotifyConversationChange);
    }
    /**
     * 获取会话，如果内存中不存在， 则创建并保存进内存，此方法用于获取指定的会话
     *
     * @return
     */
    public static IMConversation getConversation(long conversationUid, int chatType, int subType, List<IMMessage> msgList, boolean needNotifyConversationChange) {
        // With no messages to seed, this falls back to the lookup path, which loads from
        // RoamingCache when creating.
        if (msgList == null || msgList.isEmpty()) {
            return getConversation(conversationUid, chatType, subType, needNotifyConversationChange);
        }
        IMConversation conversation = null;
        // Only the main map is checked. An existing main entry has its message list replaced with
        // msgList and its recent contact reloaded from IMRecentContactManager. A uid present only
        // in the temporary map gets a new main-map conversation from createConversation instead.
        if (mConversations.containsKey(conversationUid)) {
            // false here, so that at most one broadcast is sent, at the end of this method.
            conversation = getConversation(conversationUid, chatType, subType, false);
            conversation.resetMsgDataList(msgList);
            conversation.mRecentContact = IMRecentContactManager.loadRecentContact(conversationUid, chatType);
        } else {
            conversation = createConversation(conversationUid, chatType, subType, msgList);
        }
        if (needNotifyConversationChange) {
            notifyConversationChange();
        }
        return conversation;
    }

    /**
     * True if either map holds the uid. saveMessages reads this before getConversation creates
     * anything.
     */
    public static boolean hasConversation(long conversationUid) {
        return mConversations.containsKey(conversationUid) || mMemoryTempConversations.containsKey(conversationUid);
    }


    /**
     * 获取所有会话，可能存在部分会话只有联系人没有消息
     *
     * @return
     */
    public static List<IMConversation> getAllConversation() {
        // Returns a new unsorted list; callers pass it to sort for display order. Left out are:
        // the current user's own conversation, type 7 group chats, sub-account and WeChat
        // conversations, uids 5000000000000000001L and 5000000000000000000L, and new-space groups
        // while the mix strategy is off. Each conversation needs a participant, because
        // mParticipant.mId is read without a null check.
        List<IMConversation> res = new ArrayList<IMConversation>();
        for (IMConversation conversation : mConversations.values()) {
            // 不显示自己的会话
            if (conversation.mParticipant.mId == IMSessionManager.getInstance().getCurrentUid()) {
                continue;
            }
            // The instanceof test comes first, so the cast to IMChatGroupInfo runs only for group
            // conversations of other classes.
            if (conversation.mChatType == 1 && ((conversation instanceof IMChatGroupConversation) || (((IMChatGroupInfo) conversation.mParticipant).groupType == 7))) {
                continue;
            }
            //子账号会话不显示在会话列表中
            if(conversation instanceof IMSubAccountConversation){
                continue;
            }
            if(conversation instanceof IMWeChatConversation){
                continue;
            }
            if(conversation.mParticipant.mId == 5000000000000000001L) {
                //不显示并行会话
                continue;
            }
            if(conversation.mParticipant.mId == 5000000000000000000L) {
                //不显示朕的分身
                continue;
            }
            if (!NewSpaceStrategy.INSTANCE.isMixStrategyEnabled() && conversation.mChatType == 1 && ((IMChatGroupInfo) conversation.mParticipant).isNewSpaceType()) {
                // 新版聊天空间没有开启 隐藏新版聊天空间会话列表
                continue;
            }
            res.add(conversation);
        }
        return res;
    }

    /**
     * 获取所有会话联系人uid
     *
     * @return
     */
    public static Set<Long> getAllConvesationKey() {
        // Returns the ConcurrentHashMap's live key view, not a copy. It follows later adds and
        // removes, and removing a key from it removes the conversation. After clear() swaps in a
        // new map, a view taken earlier still points to the old, emptied map.
        return mConversations.keySet();
    }

    /**
     * 获取指定类型的会话Key，会话类型为0代表私聊，为1代表群聊
     *
     * @param chatType 会话类型
     * @return
     */
    public static Set<Long> getConvesationKeyByType(int chatType) {
        // Collects participant ids rather than map keys, and only from the main map. Example:
        // chatType 1 returns the ids of all group conversations.
        Set<Long> resultSet = new HashSet<Long>();
        for (IMConversation conversation : mConversations.values()) {
            if (conversation.mChatType == chatType) {
                resultSet.add(conversation.mParticipant.mId);
            }
        }
        return resultSet;
    }

    /**
     * 获取所有未读数
     *
     * @return
     */
    public static int getAllUnreadCount() {
        // Sums mUnreadCount over main-map conversations. It skips those without a participant and
        // those whose chat config has isDisturb set. Temporary-map conversations are not counted.
        int unreadCount = 0;
        for (IMConversation conversation : mConversations.values()) {
            if (conversation.mParticipant == null) {
                continue;
            }
            if (conversation.mParticipant.mChatConfig != null) {
                if (conversation.mParticipant.mChatConfig.isDisturb) {
                    continue;
                }
            }
            unreadCount += conversation.mRecentContact.mUnreadCount;
        }
        return unreadCount;
    }

    /**
     * 删除单个会话
     *
     * @param conversationUid
     * @param chatType
     * @param isDeleteServer
     */
    public static void deleteConversation(long conversationUid, int chatType, boolean isDeleteServer) {
        // Deletes with no callback; on the server path, the result is then only logged.
        deleteConversation(conversationUid, chatType, isDeleteServer, null);
    }

    /**
     * 删除单个会话
     *
     * @param conversationUid
     * @param isDeleteServer
     */
    public static void deleteConversation(final long conversationUid, final int chatType, boolean isDeleteServer, final DeleteCallback callback) {
        // Wrapped in a list so that the same list-based local delete serves single and batch
        // removal.
        final List<Long> uids = new ArrayList<Long>();
        uids.add(conversationUid);

        // On the server path, local data is removed only after the request succeeds. On error,
        // memory, database and notifications are left as they were.
        if (isDeleteServer) {
            boolean isNewSpace  = false;
            if (chatType == 1){//新版空间删除
                // If the group has no conversation yet, this lookup creates one without
                // broadcasting. A successful delete then removes it again.
                IMConversation contact = getConversation(conversationUid,chatType,false);
                if(contact != null && contact.mParticipant instanceof  IMChatGroupInfo){
                    isNewSpace = ((IMChatGroupInfo) contact.mParticipant).isNewSpaceType();
                }
            }
            // The new-space delete, with the id passed through GroupIdUtil.removeOffset, is used
            // only when the group is new-space and the mix strategy is on. In every other case the
            // generic contact delete is sent with the current uid and the conversation uid.
            RequestManager.sendThorRequest(isNewSpace && NewSpaceStrategy.INSTANCE.isMixStrategyEnabled()
                    ? HttpRequestFactory.deleteNewSpaceContact(String.valueOf(GroupIdUtil.INSTANCE.removeOffset(conversationUid)))
                    : HttpRequestFactory.createDeleteContactRequestThor(IMSessionManager.getInstance().getCurrentUid(), conversationUid),
                    new IRespCallback<String>() {

                @Override
                public void onSuccess(String resBody) {
                    ImLog.logContact("delete conversation from server success~");
                    // Local removal and its broadcasts run on the response thread. Only the
                    // caller's callback is moved to the UI thread, and it runs after removal.
                    deleteConversationFromMemory(uids, chatType);
                    SystemUtils.runInUIThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {
                    ImLog.logContact("delete conversation from server fail:code-" + desc);
                    SystemUtils.runInUIThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail("删除失败，请稍后重试");
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {

                }
            });

        } else {
            // Local-only delete: no request is sent, and the callback is never invoked on this
            // path.
            deleteConversationFromMemory(uids, chatType);
        }
    }

    /**
     * 删除会话列表
     *
     * @param uids
     */
    public static void deleteConversationList(List<Long> uids, int chatType) {
        // A null or empty list returns early, with no database work and no broadcasts.
        if (uids == null || uids.size() == 0) {
            return;
        }
        ImLog.debug("begin to delete conversation , count = " + uids.size());
        deleteConversationFromMemory(uids, chatType);
    }

    /**
     * Steps in order: remove from the main map (the temporary map is untouched), delete from local
     * storage, broadcast the list change, then for each uid clear its notification and set
     * IMUtils.setShouldLoadHistoryMsg(uid, true), and finally announce the unread-count change.
     */
    private static void deleteConversationFromMemory(List<Long> uids, int chatType) {
        for (long uid : uids) {
            if (mConversations.containsKey(uid)) {
                mConversations.remove(uid);
            }
        }
        deleteConversationInDb(uids, chatType);
        notifyConversationChange();

        for (long uid : uids) {
            IMNotificationManager.getInstance().clearNotification(uid);
            IMUtils.setShouldLoadHistoryMsg(uid, true);
        }

        IMContactManager.notifyUnreadCountChange();
    }

    /**
     * 删除一条内存临时会话
     *
     * @param mUid
     */
    public static void deleteMemoryTempConversation(long mUid) {
        // Touches only the temporary map. Nothing is broadcast and nothing is deleted from
        // storage.
        if (mMemoryTempConversations.containsKey(mUid)) {
            mMemoryTempConversations.remove(mUid);
        }
    }

    /**
     * 删除与联系人所有记录的本地
     *
     * @param uids
     */
    private static void deleteConversationInDb(List<Long> uids, int chatType) {
        // 删除最近联系人
        IMRecentContactManager.deleteRecentContacts(uids, chatType);
        // 删除联系人表
        IMContactManager.deleteContact(uids, chatType);
        // 删除消息
        ImStorage.deleteMessages(uids, chatType);
        // Dropping the RoamingCache entries matters because getConversation rebuilds a missing
        // conversation from that cache. Without this step, the next lookup would bring back the
        // deleted messages.
        RoamingCache.getInstance().removeConversations(uids);
    }

    /**
     * 删除与联系人所有记录的本地
     *
     * @param uids
     */
    public static void deleteConversationWithoutUserInDb(List<Long> uids, int chatType) {
        // 删除最近联系人
        IMRecentContactManager.deleteRecentContacts(uids,chatType);
        // 删除消息
        ImStorage.deleteMessages(uids, chatType);
        // Like deleteConversationInDb but keeps the contact table. It does not touch the maps or
        // send broadcasts, so the caller must update memory itself.
        RoamingCache.getInstance().removeConversations(uids);
    }

    public static void notifyConversationChange() {
        notifyConversationChange(false);
    }

    /**
     * isForce travels as the extra key_forced_update. With no application context, nothing is
     * sent.
     */
    public static void notifyConversationChange(boolean isForce) {
        Context context = IMHelper.getInstance().getAppContext();
        if (context != null) {
            Intent intent = new Intent(IMUtils.ActionUtil.getConversationChangeAction(context));
            intent.putExtra("key_forced_update", isForce);
            AppUtils2.sendBroadcastSafely(context, intent);
        }
    }

    /**
     * Sends the relation value in the key_user_relation extra on the load-history-contact action.
     * Nothing is sent without an application context.
     */
    public static void notifyLoadHistoryContactSuccess(int userRelation) {
        Context context = IMHelper.getInstance().getAppContext();
        if (context != null) {
            Intent intent = new Intent(IMUtils.ActionUtil.getLoadHistoryContactAction(context));
            intent.putExtra("key_user_relation", userRelation);
            AppUtils2.sendBroadcastSafely(context, intent);
        }
    }


    /**
     * Overwrites any existing entry for the uid. No broadcast is sent, so the caller decides when
     * to notify.
     */
    public static void addConversation(long conversationUid, IMConversation conversation) {
        ImLog.debug("MultiConver:begin to add a conversation:" + conversationUid);
        mConversations.put(conversationUid, conversation);
    }

    /**
     * Removes from the main map only. Storage, the temporary map and broadcasts are left to the
     * caller.
     */
    public static void removeConversation(long conversationUid) {
        ImLog.debug("MultiConver:begin to remove a conversation:" + conversationUid);
        mConversations.remove(conversationUid);
    }

    /**
     * Empties the old map and then swaps in a fresh one, so holders of the old keySet view see it
     * empty. The temporary map is not cleared.
     */
    public static void clear() {
        if (mConversations != null) {
            mConversations.clear();
            mConversations = new ConcurrentHashMap<Long, IMConversation>();
            notifyConversationChange();
        }
    }


    /**
     * 发送和接收消息时调用，更新会话及消息缓存
     *
     * @param message
     */
    public static void saveMessage(IMMessage message) {
        // A null message is ignored. A zero mMsgID is replaced with a generated id before storing,
        // so that later matches on mMsgID, as in updateChatMessageInMemory, can find the message.
        if (message == null) {
            return;
        }
        if (message.mMsgID == 0) {
            message.mMsgID = IMUtils.createUniqueMsgId();
            ImLog.debug("message id is null please check");
        }
        List<IMMessage> messageList = new ArrayList<IMMessage>();
        messageList.add(message);
        saveMessages(getConversationTargetUid(message), message.mChatType, messageList);
    }

    /**
     * 接收到导出的消息时调用，更新会话及消息缓存
     *
     * @param targetUid
     * @param messageList
     *            按时间顺序排列记录
     */
    public static void saveMessages(final long targetUid, final int chatType, List<IMMessage> messageList) {
        // Null or empty lists are ignored. The order of the list is kept when the messages are
        // added to the conversation.
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        // Called on the main thread, the work is handed to saveMessagesBackGround and this method
        // returns at once, before the messages are in memory. The code below runs only off the
        // main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            saveMessagesBackGround(targetUid, chatType, messageList);
            return;
        }
        ImLog.debug("save message,and get conversation");
        // Read before getConversation, because that call creates the conversation on a miss and
        // would make this always true.
        boolean hasConversation = hasConversation(targetUid);
        //如果直接保存消息，而此时内存中不存在对应的会话，则需要从历史记录导入
        IMConversation conversation = getConversation(targetUid, chatType, false);
        if(conversation != null){
            conversation.addMessages(messageList);
        }
        // Unless the target is itself a sub-account conversation, the same messages are copied
        // into a matching sub-account temporary conversation, if there is one.
        if (conversation == null || !(conversation instanceof IMSubAccountConversation)) {
            // 同步到子账号临时会话
            checkSubConversationNewMessage(targetUid, messageList);
        }
        // Only for a one-to-one conversation that did not exist before this call: the server's
        // unread count is fetched and applied. Nothing happens if that request fails.
        if (!hasConversation && chatType == 0) {
            checkUnreadCount(targetUid, new NetworkCallbackFactory.AbsCommonCallback<Integer>() {
                @Override
                public void onSuccess(Integer webUnreadCount) {
                    // Runs in the network callback. It looks the conversation up again by uid and
                    // uses the notifying overload.
                    getConversation(targetUid, 0).updateUnreadMsgCount(webUnreadCount);
                    notifyConversationChange();
                }
            });
        }
    }

    /**
     * Does nothing outside child customer-service sessions, or when the temporary map has no
     * IMSubAccountConversation for the uid. Only the temporary map is searched.
     */
    private static void checkSubConversationNewMessage(long targetUid, List<IMMessage> messageList) {
        if (!IMSessionManager.getInstance().isChildCustomService()) {
            return;
        }
        IMConversation subConversation = getTempConversation(targetUid);
        if (subConversation == null || !(subConversation instanceof IMSubAccountConversation)) {
            return;
        }
        ((IMSubAccountConversation) subConversation).addMessages(messageList);
    }

    /**
     * Submits the save through AppUtils2.executePacket. When saveMessages runs, it checks the
     * looper again before touching the conversation.
     */
    public static void saveMessagesBackGround(final long targetUid, final int chatType, final List<IMMessage> messageList) {
        AppUtils2.executePacket(new Runnable() {
            @Override
            public void run() {
                saveMessages(targetUid, chatType, messageList);
            }
        });
    }

    /**
     * 更新内存消息
     * @param message
     */
    public static void updateChatMessageInMemory(IMMessage message){
        // Creates the conversation if missing, which broadcasts. If its message list is empty, the
        // method returns before the recent contact is touched, so the message is not added.
        IMConversation conversation = getConversation(getConversationTargetUid(message), message.mChatType);
        List<IMMessage> msgList = conversation.getAllMessage();
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        // The recent contact is updated from this message before the in-memory list is searched.
        IMRecentContactManager.updateOnMessageSaved(conversation.mParticipant.mId, conversation.mChatType, message);
        IMMessage sourceMsg = null;
        // Matches on the local mMsgID and stops at the first hit.
        for (IMMessage msg : msgList) {
            if (msg.mMsgID == message.mMsgID) {
                sourceMsg = msg;
                break;
            }
        }
        // A different object with the same id has its fields overwritten through copyFrom, so
        // references already held elsewhere show the new data. If no message has that id, or the
        // list holds this very object, the message goes through conversation.addMessage. Example:
        // a resent copy with id 42 updates the stored message 42 in place.
        if(sourceMsg != null && sourceMsg != message){
            sourceMsg.copyFrom(message);
            ImLog.logReply("copy "+message.getSendMsgBodyData());
        }else{
            conversation.addMessage(message);
            ImLog.logReply(message.getSendMsgBodyData()+sourceMsg);
        }

        // Refreshes the chat screen for the participant and then the conversation list.
        notifyChatUIChange(message.getParticipantUid());
        notifyConversationChange();
    }
    /**
     * 更新内存消息
     * @param message
     */
    public static void updateChatMessageInMemory(IMMessage message,boolean notifyChange, boolean forceNotify){
        // Replaces a stored message's content with the content of the message given, for example
        // after a recall. The detail attribute syncFlag (default 0) controls whether unread counts
        // and per-message notifications apply.
        long tid = getConversationTargetUid(message);
        IMConversation conversation = getConversation(tid, message.mChatType);
        int syncFlag = message.mMsgContent.getIntAttributeFromDetail("syncFlag" , 0);
        // With syncFlag 0, the conversation's unread count is set to the message's unreadCount
        // attribute, which defaults to 0.
        if(syncFlag == 0) {
            conversation.updateUnreadMsgCount(message.mMsgContent.getIntAttributeFromDetail("unreadCount", 0));
        }

        // Unless the target is itself a sub-account conversation, the same replacement is applied
        // to a matching sub-account temporary conversation.
        if(conversation == null || !(conversation instanceof IMSubAccountConversation)){
            // 同步到子账号临时会话
            checkSubConversationRecallMessage(tid, message);
        }

        // Returns the stored copy found by equals, or null when none matches. Matching runs after
        // the unread update, so the count changes even when no message matches.
        IMMessage msg = updateMessageContent(conversation, message);
        ImLog.info("[RecallTrace] memory msgId="+message.mMsgID
                +" serverMsgId="+message.mServerMsgID
                +" participant="+tid
                +" matched="+(msg!=null));
        if(msg == null){
            return;
        }

        // Per-message change notice only for mMsgDirect 2, when the caller asks for it and
        // syncFlag is 0.
        if(message.mMsgDirect == 2 && notifyChange && syncFlag == 0){
            conversation.notifyMsgChanged(msg.mMsgID);
        }

        // The forced chat refresh is keyed by the sender's id, mFromContact.mId, not by the
        // conversation target.
        if(forceNotify) {
            notifyChatUIChange(message.mFromContact.mId);
        }

        // If the replaced message is also the recent contact's last message, that reference is
        // pointed at the updated copy and the conversation list is refreshed, so the list shows
        // the new text.
        IMMessage lastMessage = conversation.mRecentContact.getLastMessage();
        if (lastMessage != null && lastMessage.equals(msg)) {
            conversation.mRecentContact.mRcLastMessage = msg;
            notifyConversationChange();
        }
    }

    /**
     * 更新消息
     */
    private static IMMessage updateMessageContent(IMConversation conversation, IMMessage message){
        // Finds the first stored message equal to message, sets its mMsgType to 3, and rebuilds
        // its mMsgContent through MessageFactory from the incoming type, body and parsed detail
        // attributes. It then copies mUserData. The updated stored object is returned, not the
        // argument, and null means no match.
        IMMessage msg = null;
        for (IMMessage item : conversation.getAllMessage()) {
            if (item.equals(message)) {
                msg = item;
                break;
            }
        }
        if (msg == null) {
            return null;
        }
        msg.mMsgType = 3;
        msg.mMsgContent = MessageFactory.createMessage(message.mMsgType, IMUtils.convertInteger(1), message.getMsgBodyData(), IMUtils.parseAttributes(message.getMsgDetailData()));
        msg.mUserData = message.mUserData;
        return msg;
    }


    /**
     * 更新撤回子账号的消息
     */
    private static void checkSubConversationRecallMessage(long targetUid, IMMessage message){
        // Same gating as checkSubConversationNewMessage. The updated message is not returned, and
        // no notifications are sent for the sub-account copy.
        if(!IMSessionManager.getInstance().isChildCustomService()){
            return;
        }
        IMConversation subConversation = getTempConversation(targetUid);
        if(subConversation == null || !(subConversation instanceof IMSubAccountConversation)){
            return;
        }
        updateMessageContent(subConversation, message);
    }


    /**
     * 更新内存消息
     *
     * @param targetUid
     * @param msgList
     */
    public static void updateChatMessagesInMemory(long targetUid, List<IMMessage> msgList) {
        // Each message is updated with both notify flags off, so one chat refresh for targetUid
        // follows the whole batch. A conversation-list broadcast can still fire for each message
        // that is the last message.
        for (IMMessage message : msgList) {
            updateChatMessageInMemory(message,false,false);
        }
        notifyChatUIChange(targetUid);
    }

    /**
     * 更新数据库消息
     */
    public static void updateChatMessageInDB(IMMessage msg) {
        // A null message is ignored. Otherwise it is wrapped in a list and routed by its
        // conversation target uid.
        if (msg == null) {
            return;
        }
        List<IMMessage> msgList = new ArrayList<IMMessage>();
        msgList.add(msg);
        updateChatMessagesInDB(getConversationTargetUid(msg), msg.mChatType, msgList);
    }

    /**
     * 更新数据库消息
     *
     * @param targetUid
     * @param msgList
     */
    public static void updateChatMessagesInDB(long targetUid, int chatType, List<IMMessage> msgList) {
        // getConversation creates the conversation if missing, which broadcasts. The database
        // write itself is done by updateRecallMessagesInDB.
        IMConversation conversation = getConversation(targetUid, chatType);
        if (conversation != null) {
            conversation.updateRecallMessagesInDB(msgList);
        }
    }

    /**
     * 内存中存储新消息
     *
     * @param message
     */
    public static void saveMessageInMemoryOnly(IMMessage message, boolean logThe) {
        // Adds the message to memory only; no storage write is made here. A zero mMsgID gets a
        // generated id first, as in saveMessage.
        if (message == null) {
            return;
        }
        if (message.mMsgID == 0) {
            message.mMsgID = IMUtils.createUniqueMsgId();
            ImLog.debug("message id is null please check");
        }
        IMConversation conversation = getConversation(getConversationTargetUid(message), message.mChatType);
        if (conversation != null) {
            // Expects the target's contact to be IMChatGroupInfo. For groupType 7 the conversation
            // is cast to IMChatGroupConversation, which matches how createConversation builds
            // those groups.
            if(((IMChatGroupInfo)IMContactManager.getContact(getConversationTargetUid(message), message.mChatType)).groupType == 7){
                ((IMChatGroupConversation) conversation).addMessage(message);
            }
            else{
                // All other conversations go through groupRemoveRepeatAndUpdateReadCount, with
                // logThe passed through unchanged.
                conversation.groupRemoveRepeatAndUpdateReadCount(message,logThe);
            }
        }
    }

    /**
     * 如果内存中已存在，则更新内存数据，不管数据库中是否存在
     *
     */
    public static void updateGroupMessageInMemoryOnly(final IMMessage message) {
        // Matches on mServerMsgID. For IMChatGroupConversation it searches both the stored list
        // and the memory-only list. For other conversations only getAllMessage is searched and the
        // memory list stays empty.
        IMConversation conversation = getConversation(getConversationTargetUid(message), message.mChatType);
        List<IMMessage> allMessage = null;
        List<IMMessage> memoryMessage = null;
        if (conversation instanceof IMChatGroupConversation) {
            allMessage = ((IMChatGroupConversation) conversation).getMsgList();
            memoryMessage = ((IMChatGroupConversation) conversation).getMemoryMsgList();
        } else {
            allMessage = conversation.getAllMessage();
            memoryMessage = new ArrayList<IMMessage>();
        }
        IMMessage msgDB = null;
        for (IMMessage item : allMessage) {
            if (item.mServerMsgID == message.mServerMsgID) {
                msgDB = item;
                break;
            }
        }

        IMMessage msgMem = null;
        for (IMMessage item : memoryMessage) {
            if (item.mServerMsgID == message.mServerMsgID) {
                msgMem = item;
                break;
            }
        }

        // No copy in either list means nothing to update and no notification.
        if (msgDB == null && msgMem == null) {
            return;
        }

        final IMMessage tmpMsgDB = msgDB;
        final IMMessage tmpMsgMem = msgMem;
        // The show type comes from the stored copy when there is one, otherwise from the memory
        // copy.
        int msgType = msgDB != null ? msgDB.mMsgShowType : msgMem.mMsgShowType;
        // Show type 3 is handled on the UI thread: any foreground AutoPlayManager playback of the
        // matched message is stopped before its content is replaced. Other types update on the
        // calling thread.
        if(msgType == 3) {
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    AutoPlayManager am = AutoPlayManager.getForegroundInstance();
                    if(am != null) {
                        am.stop(tmpMsgDB != null ? tmpMsgDB : tmpMsgMem, null);
                    }
                    IMConversationManager.updateAndNotify(conversation, tmpMsgDB, tmpMsgMem, message);
                }
            });
        }
        else{
            updateAndNotify(conversation, msgDB, msgMem, message);
        }
    }

    /**
     * Each matched copy gets mMsgType 3 and its own new content object from MessageFactory. When
     * the detail attribute type is 105 (default 1), mStrongWeakNotify is copied too. One change
     * notice is sent, using the stored copy's id when both exist, then a chat refresh for
     * mToContact.mId.
     */
    private static void updateAndNotify(IMConversation conversation, IMMessage msgDB, IMMessage msgMem, IMMessage message) {
        int notifyType = message.mMsgContent.getIntAttributeFromDetail("type", 1);
        if (msgDB != null) {
            msgDB.mMsgType = 3;
            msgDB.mMsgContent = MessageFactory.createMessage(message.mMsgType, IMUtils.convertInteger(1), message.getMsgBodyData(), IMUtils.parseAttributes(message.getMsgDetailData()));
            if(notifyType == 105){
                msgDB.mStrongWeakNotify = message.mStrongWeakNotify;
            }
        }
        if (msgMem != null) {
            msgMem.mMsgType = 3;
            msgMem.mMsgContent = MessageFactory.createMessage(message.mMsgType, IMUtils.convertInteger(1), message.getMsgBodyData(), IMUtils.parseAttributes(message.getMsgDetailData()));
            if(notifyType == 105){
                msgMem.mStrongWeakNotify = message.mStrongWeakNotify;
            }
        }
        if (msgDB != null) {
            conversation.notifyMsgChanged(msgDB.mMsgID);
        } else if (msgMem != null) {
            conversation.notifyMsgChanged(msgMem.mMsgID);
        }
        notifyChatUIChange(message.mToContact.mId);
    }

    /**
     * 更新内存中的精华消息
     *
     * @return
     */
    public static void updateEssenceMessageInMemoryOnly(long peerUid,int chatType, long serverMsgId, int status) {
        // getConversation creates the conversation if missing. The first message with the given
        // server id gets status under the user-data key messageEssence, and the chat refresh is
        // sent only when a message matched.
        IMConversation imConversation = IMConversationManager.getConversation(peerUid,chatType);
        List<IMMessage> messageList = imConversation.getAllMessage();
        IMMessage message = null;
        for (IMMessage item : messageList) {
            if (item.mServerMsgID == serverMsgId) {
                message = item;
                break;
            }
        }

        if (message != null) {
            message.putUserDataExt("messageEssence", status);
            notifyChatUIChange(peerUid);
        }
    }
    /**
     * 创建虚拟会话并保存进内存
     *
     * @param peerUid
     * @return
     */
    public static IMConversation createVirtualConversation(long peerUid, int contactType, List<IMMessage> messages) {
        // Always a one-to-one conversation. createConversation already stores it, so
        // addConversation below stores the same object again under the same key. No broadcast is
        // sent.
        IMConversation conversation = createConversation(peerUid, 0, messages);
        if (conversation.mRecentContact != null) {
            // The relation and the contact type are set only when those objects exist on the new
            // conversation.
            conversation.mRecentContact.mUserFriendRelation = 1;
        }
        if (conversation.mParticipant != null) {
            conversation.mParticipant.setContactType(contactType);
        }
        addConversation(peerUid, conversation);
        return conversation;
    }

    /**
     * 在初始化时调用，根据数据库中的最近联系人备份信息创建会话
     *
     * @param
     */
    public static void createConversationFromDb(List<ContactRecord> contactRecordList, int chatType) {
        // Null or empty input returns without a broadcast.
        if (contactRecordList == null || contactRecordList.isEmpty()) {
            return;
        }
        for (int i=0; i<contactRecordList.size(); i++) {
            ContactRecord contactRecord = contactRecordList.get(i);
            IMRecentContact recentContact = contactRecord.message;
            // A null recent contact ends the whole loop. Later records are not loaded and the
            // closing broadcast is skipped. Uids 7070000000000000000L and 7090000000000000000L are skipped.
            if (recentContact == null) {
                return;
            }
            // When group support is off, uid 100 is skipped.
            if (!IMChatConfig.mSupportGroup && recentContact.uid == 100) {
                continue;
            }
            if (recentContact.uid == 7070000000000000000L) {
                continue;
            }
            if (recentContact.uid == 7090000000000000000L) {
                continue;
            }
            // The record is cached in IMRecentContactManager before the conversation is built or
            // reset.
            IMRecentContactManager.cacheRecentContact(recentContact);
            IMMessage message = contactRecord.message.mRcLastMessage;
            IMConversation conversation = null;
            int groupType = 0;
            // For group records, the stored group's groupType is passed as subType to
            // getConversation, and from there to IMContactManager.getContact. It stays 0 when the
            // group is not in storage.
            if (chatType == 1) {
                IMChatGroupInfo chatGroupInfo = ImStorage.getGroup(recentContact.uid);
                if (chatGroupInfo != null) {
                    groupType = chatGroupInfo.groupType;
                }
            }
            // A record with a last message seeds the conversation, or resets an existing one, with
            // that single message. Without one, the messages come from RoamingCache.
            if (message != null) {
                List<IMMessage> messages = new ArrayList<>();
                messages.add(message);
                conversation = getConversation(recentContact.uid, chatType, groupType, messages, false);
            } else {
                conversation = getConversation(recentContact.uid, chatType, groupType, false);
            }
            // Restores the group mention state saved on the recent-contact record.
            conversation.createGroupAtStatusFromDB(recentContact.atType);

            // One-to-one conversations whose contact type the extension config does not support
            // are taken out of the main map right after being built. Their cached recent contact
            // is kept.
            if (conversation.mChatType == 0 && conversation.mParticipant != null) {
                // 过滤掉该sdk版本不支持的联系人
                int contactType = conversation.mParticipant.getContactType();
                if (!ExtensionConfigManager.getInstance().supportContactType(contactType)) {
                    removeConversation(conversation.mParticipant.mId);
                }
            }
        }
        // A single list broadcast is sent after all records, not one per record.
        notifyConversationChange();
    }

    /**
     * The callback fires only on success, and only when the response map has an entry for
     * targetUid. Errors and missing entries are dropped silently, so the callback may never run.
     */
    public static void checkUnreadCount(final long targetUid, final NetworkCallbackFactory.AbsCommonCallback<Integer> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.getContactUnreadCount(targetUid), new IRespCallback<Map<Long, Integer>>() {

            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(Map<Long, Integer> map) {
                if (map != null && map.get(targetUid) != null) {
                    int webUnreadCount = map.get(targetUid);
                    callback.onSuccess(webUnreadCount);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Receivers of the refresh-chat action get the conversation uid in the uid extra. Nothing is
     * sent without an application context.
     */
    public static void notifyChatUIChange(long targetUid) {
        Context context = IMHelper.getInstance().getAppContext();
        if (context != null) {
            Intent intent = new Intent(IMUtils.ActionUtil.getRefreshChatAction(context));
            intent.putExtra("uid", targetUid);
            AppUtils2.sendBroadcastSafely(context, intent);
        }
    }

    /**
     * Same action as notifyChatUIChange, plus the msgId extra, so a receiver can refresh one
     * message rather than the whole chat.
     */
    public static void notifyAutoResendMessageUIChange(IMMessage message) {
        Context context = IMHelper.getInstance().getAppContext();
        if (context != null) {
            Intent intent = new Intent(IMUtils.ActionUtil.getRefreshChatAction(context));
            intent.putExtra("uid", message.getParticipantUid());
            intent.putExtra("msgId", message.mMsgID);
            AppUtils2.sendBroadcastSafely(context, intent);
        }
    }


    //群直播：先查常规会话，再查内存临时会话
    public static IMConversation getConversationByGroupId(long groupId){
        // Never creates a conversation and returns null when neither map has the id.
        IMConversation conversation = mConversations.get(groupId);
        if(conversation == null){
            conversation = mMemoryTempConversations.get(groupId);
        }
        return conversation;
    }

    //按群种类获取会话
    public static List<IMConversation> getConversationsByGroupType(int groupType){
        // Searches only the main map, so temporary live-group conversations are never returned.
        // Only conversations whose participant is IMChatGroupInfo with the given groupType are
        // included.
        List<IMConversation> resContactList = new ArrayList<>();
        for(IMConversation item : mConversations.values()){
            if(item.mChatType == 1
                    && item.mParticipant instanceof IMChatGroupInfo
                    && ((IMChatGroupInfo) item.mParticipant).groupType == groupType){
                resContactList.add(item);
            }
        }
        return resContactList;
    }

}
