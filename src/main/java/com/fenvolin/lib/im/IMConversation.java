package com.fenvolin.lib.im;

import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.imdb.ImStorage;

/**
 * 与一个联系人（mChatType 0）或一个群（mChatType 1）的会话：内存中的消息列表、最近联系人记录和未读数
 */
public class IMConversation {

    /**
     * 消息列表变化的回调，参数为是否刷新界面
     */
    public interface IConversationDataChangeListener {
        void onConversationDataChanger(boolean notify);
    }

    /** @ 状态：位 1 为 @我，位 2 为 @所有人 */
    private static final int AT_ME = 1;
    private static final int AT_ALL = 2;

    protected List<IMMessage> mMsgList = new CopyOnWriteArrayList<IMMessage>();

    public IMContact mParticipant;

    public IMRecentContact mRecentContact;

    public int mChatType;

    public long mEmptyConversationTimeTag;

    protected IConversationDataChangeListener mIConversationDataChangeListener;

    private int mRemindFlag;

    private int mAtStatus;

    private IMMessage mGroupLastReadMsg;

    public IMConversation(long participantUid, int chatType) {
        this(participantUid, null, chatType);
    }

    public IMConversation(long participantUid, List<IMMessage> msgList, int chatType) {
        mChatType = chatType;
        mParticipant = IMContactManager.getContact(participantUid, chatType);
        mRecentContact = new IMRecentContact(participantUid);
        mRecentContact.mChatType = chatType;
        if (msgList != null && !msgList.isEmpty()) {
            mMsgList.addAll(msgList);
        }
    }

    /**
     * 对方不是聊天联系人的会话（如推荐位）直接给出 participant，不去查、不去请求联系人
     */
    protected IMConversation(IMContact participant, int chatType) {
        mChatType = chatType;
        mParticipant = participant;
        mRecentContact = new IMRecentContact(participant.mId);
        mRecentContact.mChatType = chatType;
    }

    public void setConversationDataChangeListener(IConversationDataChangeListener listener) {
        mIConversationDataChangeListener = listener;
    }

    public IMContact getParticipant() {
        return mParticipant;
    }

    public int getMessageCount() {
        return mMsgList.size();
    }

    public int getMessageIndex(IMMessage message) {
        return mMsgList.indexOf(message);
    }

    public IMMessage getMessage(int location) {
        return mMsgList.get(location);
    }

    public List<IMMessage> getAllMessage() {
        return mMsgList;
    }

    public IMMessage getFirstMsg() {
        return mMsgList.isEmpty() ? null : mMsgList.get(0);
    }

    /**
     * 最后一条消息：内存列表的最后一条，列表为空时用最近联系人记着的那条
     */
    public IMMessage getLastMsg() {
        if (!mMsgList.isEmpty()) {
            return mMsgList.get(mMsgList.size() - 1);
        }
        return mRecentContact == null ? null : mRecentContact.getLastMessage();
    }

    /**
     * 没有消息的会话按创建时刻排序
     */
    public long getLastMsgTime() {
        IMMessage last = getLastMsg();
        return last != null ? last.mMsgTime : mEmptyConversationTimeTag;
    }

    public String getLastMsgContent() {
        IMMessage last = getLastMsg();
        if (last == null) {
            return "";
        }
        if (last.mMsgContent != null) {
            return last.mMsgContent.getSummary();
        }
        if (last.mMsgBody != null) {
            return last.mMsgBody.getSummary();
        }
        return "";
    }

    public IMMessage findMessage(long messageID) {
        for (IMMessage message : mMsgList) {
            if (message.mMsgID == messageID) {
                return message;
            }
        }
        return null;
    }

    public List<IMMessage> getCurrentImageMessage() {
        List<IMMessage> list = new ArrayList<IMMessage>();
        for (IMMessage message : mMsgList) {
            if (message.getMediaType() == 2) {
                list.add(message);
            }
        }
        return list;
    }

    public int addMessage(IMMessage message) {
        if (message == null) {
            return 0;
        }
        List<IMMessage> list = new ArrayList<IMMessage>();
        list.add(message);
        return addMessages(list);
    }

    public int addMessages(List<IMMessage> list) {
        saveInStore(list);
        List<IMMessage> messages = removeRepeatMessageInMemory(list);
        if (messages == null || messages.isEmpty()) {
            return 0;
        }
        addMsgInUIThread(messages, false, true);
        return messages.size();
    }

    /**
     * 发出和收到的消息写进本地库（库里已有的、临时的不写），聊天记录从库里分页读
     */
    private void saveInStore(List<IMMessage> list) {
        List<IMMessage> kept = new ArrayList<IMMessage>();
        for (IMMessage message : list == null ? new ArrayList<IMMessage>() : list) {
            if (!message.mIsTempMsg) {
                kept.add(message);
            }
        }
        List<IMMessage> fresh = kept.isEmpty() ? kept : ImStorage.appendMessages(mRecentContact.uid, mChatType, kept);
        if (!fresh.isEmpty()) {
            ImStorage.replaceMessages(mRecentContact.uid, mChatType, fresh);
        }
    }

    /**
     * 去掉列表内重复的和内存中已有的消息
     */
    public List<IMMessage> removeRepeatMessageInMemory(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return messages;
        }
        Set<IMMessage> set = new LinkedHashSet<IMMessage>(messages);
        List<IMMessage> result = new ArrayList<IMMessage>(set);
        for (int i = result.size() - 1; i >= 0; i--) {
            if (findMessage(result.get(i).mMsgID) != null) {
                result.remove(i);
            }
        }
        return result;
    }

    public void addMsgInUIThread(final List<IMMessage> messages, final boolean toTop, final boolean notify) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // another thread may have added the same message (the sender's save) since it was checked
                List<IMMessage> list = removeRepeatMessageInMemory(messages);
                if (toTop) {
                    mMsgList.addAll(0, list);
                } else {
                    mMsgList.addAll(list);
                }
                notifyDataChanged(notify);
            }
        });
    }

    /**
     * 群消息：去重后放到顶部（历史）或底部；isFirstTime 时先清掉旧的列表
     */
    public void addGroupMsgInUIThreadRemoveRepeat(final List<IMMessage> messages, final boolean toTop,
                                                  final boolean isFirstTime, final boolean clearBefore,
                                                  final boolean notify) {
        if (messages == null) {
            return;
        }
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (isFirstTime && clearBefore) {
                    mMsgList.clear();
                }
                List<IMMessage> list = removeRepeatMessageInMemory(messages);
                if (list != null && !list.isEmpty()) {
                    if (toTop) {
                        mMsgList.addAll(0, list);
                    } else {
                        mMsgList.addAll(list);
                    }
                }
                notifyDataChanged(notify || isFirstTime);
            }
        });
    }

    /**
     * 内存中已有这条消息时更新它，否则加入；收到的消息让未读数加一
     */
    public void groupRemoveRepeatAndUpdateReadCount(IMMessage message, boolean log) {
        if (message == null) {
            return;
        }
        IMMessage exist = findMessage(message.mMsgID);
        if (exist != null) {
            exist.copyFrom(message);
            notifyDataChanged(true);
            return;
        }
        addMessage(message);
        if (message.mMsgDirect == 2 && mRecentContact != null) {
            mRecentContact.mUnreadCount++;
        }
    }

    public void resetMsgDataList(List<IMMessage> msgList) {
        mMsgList.clear();
        if (msgList != null) {
            mMsgList.addAll(msgList);
        }
    }

    public void updateRecallMessagesInDB(List<IMMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        for (IMMessage message : msgList) {
            IMMessage exist = findMessage(message.mMsgID);
            if (exist != null && exist != message) {
                exist.copyFrom(message);
            }
        }
        ImStorage.removeMessages(mParticipant.mId, mChatType, msgList);
        notifyDataChanged(true);
    }

    /**
     * 下一条发出消息的服务端序号：会话里最大的序号加一
     */
    public long getSendMsgServerId() {
        long max = 0;
        for (IMMessage message : mMsgList) {
            max = Math.max(max, message.mServerMsgID);
        }
        return max + 1;
    }

    public int getUnreadCount() {
        return mRecentContact == null ? 0 : mRecentContact.mUnreadCount;
    }

    public void updateUnreadMsgCount(int count) {
        if (mRecentContact == null) {
            return;
        }
        mRecentContact.mUnreadCount = Math.max(0, count);
        ImStorage.setFlag(mParticipant.mId, mChatType, mRecentContact.mUnreadCount);
        IMContactManager.notifyUnreadCountChange();
    }

    public void updateUnreadMsgCount(Integer count) {
        updateUnreadMsgCount(count == null ? 0 : count.intValue());
    }

    public int getRemindFlag() {
        return mRemindFlag;
    }

    public void setRemindFlag(int remindFlag) {
        mRemindFlag = remindFlag;
    }

    public int getRelationType() {
        return mRecentContact == null ? 0 : mRecentContact.mUserFriendRelation;
    }

    public boolean isGroupSetDisturb() {
        return mChatType == 1 && mParticipant != null && mParticipant.mChatConfig != null
                && mParticipant.mChatConfig.isDisturb;
    }

    public boolean isTempConversation() {
        return mParticipant != null && IMConversationManager.getTempConversation(mParticipant.mId) == this;
    }

    public void createGroupAtStatusFromDB(int atType) {
        mAtStatus = atType;
    }

    /**
     * 记下 @ 状态；save 时一并写进最近联系人
     */
    public void saveGroupAtStatus(Integer status, boolean save) {
        mAtStatus = status == null ? 0 : status.intValue();
        if (save && mRecentContact != null) {
            mRecentContact.atType = mAtStatus;
            List<IMRecentContact> list = new ArrayList<IMRecentContact>();
            list.add(mRecentContact);
            ImStorage.saveRecords(list, false);
        }
    }

    public boolean isAtMe() {
        return (mAtStatus & AT_ME) != 0;
    }

    public boolean isAtAll() {
        return (mAtStatus & AT_ALL) != 0;
    }

    public boolean isHasAtTag() {
        return isAtMe() || isAtAll();
    }

    public void setGroupLastReadMsg(IMMessage message) {
        mGroupLastReadMsg = message;
        if (message != null && mParticipant instanceof IMChatGroupInfo) {
            ((IMChatGroupInfo) mParticipant).lastReadMessageId = message.mMsgID;
        }
    }

    public IMMessage getGroupLastReadMsg() {
        return mGroupLastReadMsg;
    }

    public void clear() {
        final long id = mParticipant.mId;
        IMConversationManager.deleteMemoryTempConversation(id);
        IMRecentContactManager.removeRecentContact(id);
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mMsgList.clear();
                notifyDataChanged(true);
            }
        });
    }

    /**
     * 一条消息的内容或状态变了（如撤回、发送结果），让显示它的列表刷新
     */
    public void notifyMsgChanged(long msgId) {
        if (findMessage(msgId) != null) {
            notifyDataChanged(true);
        }
    }

    protected void notifyDataChanged(boolean notify) {
        if (mIConversationDataChangeListener != null) {
            mIConversationDataChangeListener.onConversationDataChanger(notify);
        }
    }
}
