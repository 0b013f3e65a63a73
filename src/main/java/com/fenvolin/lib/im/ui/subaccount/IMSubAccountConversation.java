/*
 * Keeps the in-memory message list of a sub-account conversation and accepts both new and history
 * messages. Each incoming batch is first cleared of duplicates inside itself and of messages
 * already in mMsgList. A runnable posted to the UI thread then inserts it into mMsgList and
 * notifies mIConversationDataChangeListener. Where a batch goes depends on whether the
 * participant's id is 100. New-message batches resolve mParticipant from their first message when
 * it is still null.
 */
package com.fenvolin.lib.im.ui.subaccount;

import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 子账号对话类
 */
public class IMSubAccountConversation extends IMConversation {
    public IMSubAccountConversation(long podId) {
        this(podId, 0);
    }

    public IMSubAccountConversation(long podId, int groupId) {
        this(podId, null, groupId);
    }

    public IMSubAccountConversation(long podId, List<IMMessage> msgList, int groupId) {
        super(podId, null, groupId);
    }

    @Override
    public int addMessage(IMMessage msg) {
        if (msg == null) {
            return 0;
        }
        // Wraps the single message so it takes the same dedupe and UI-thread path as a batch. This
        // fresh list may be changed in place by removeRepeatMessageInMemory without touching
        // caller data.
        List<IMMessage> list = new ArrayList<>();
        list.add(msg);
        return addMessages(list);
    }

    @Override
    public int addMessages(List<IMMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return 0;
        }
        // The returned count is taken after this in-memory dedupe but before the posted run. It
        // can therefore exceed the number actually inserted if mMsgList gains some of these
        // messages in between.
        msgList = removeRepeatMessageInMemory(msgList);
        if (msgList == null || msgList.isEmpty()) {
            ImLog.debug("insert repeat(memory) messages ignored");
            return 0;
        }

        // Passing inFirst false and isNew true puts the batch after the existing messages, or
        // before them when the participant id is 100, and tells listeners the data is new.
        addMsgInUIThread(msgList, false, true);
        return msgList.size();
    }

    public void addHistoryMessage(List<IMMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        msgList = removeRepeatMessageInMemory(msgList);
        if (msgList == null || msgList.isEmpty()) {
            ImLog.debug("insert repeat(memory) messages ignored");
            return;
        }
        addHistoryMsgInUIThread(msgList);
    }

    @Override
    public List<IMMessage> removeRepeatMessageInMemory(List<IMMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return msgList;
        }

        // With two or more messages, a LinkedHashSet drops duplicates by equals, keeps first-seen
        // order and yields a new list, e.g. [a, b, a] becomes [a, b]. A single-message list skips
        // this step and stays the caller's own list, which removeAll below then changes in place.
        if (msgList.size() > 1) {
            LinkedHashSet<IMMessage> set = new LinkedHashSet<>(msgList);
            List<IMMessage> list = new ArrayList<>(set);
            msgList = list;
        }

        // Drops every message already held in mMsgList, e.g. [a, b] against mMsgList [b] leaves
        // [a]. The result may be empty, which callers treat as all duplicates.
        msgList.removeAll(mMsgList);
        return msgList;
    }

    @Override
    public void addMsgInUIThread(final List<IMMessage> msgList, final boolean inFirst, final boolean isNew) {
        if (msgList != null && !msgList.isEmpty()) {
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    // Every batch is checked again on the UI thread. mMsgList may have gained
                    // some of it between the check in addMessages and this posted run.
                    final List<IMMessage> newMsgs = new ArrayList<>(msgList);
                    newMsgs.removeAll(mMsgList);
                    if (newMsgs.isEmpty()) {
                        return;
                    }
                    // 聊天参与者可能为空
                    if (mParticipant == null) {
                        // The participant comes from the first message of the original batch, even
                        // if that message was just filtered out. When mMsgDirect is 2 the sender's
                        // contact is used, otherwise the recipient's, looked up with this
                        // conversation's chat type.
                        IMMessage message = msgList.get(0);
                        if (message.mMsgDirect == 2) {
                            mParticipant = IMContactManager.getContact(message.mFromContact.mId, mChatType);
                        } else {
                            mParticipant = IMContactManager.getContact(message.mToContact.mId, mChatType);
                        }
                    }
                    // inFirst picks the end of mMsgList that counts as the front, and participant
                    // id 100 swaps the two ends. Example: with 10 messages and id 7, inFirst true
                    // inserts at 0 and false at 10; with id 100 they insert at 10 and at 0.
                    if (inFirst) {
                        // 参与者id为100时插入到末尾，否则插入到开头
                        final int index = (mParticipant.mId == 100L) ? mMsgList.size() : 0;
                        mMsgList.addAll(index, newMsgs);
                    } else {
                        // 参与者id为100时插入到开头，否则插入到末尾
                        final int index = (mParticipant.mId == 100L) ? 0 : mMsgList.size();
                        mMsgList.addAll(index, newMsgs);
                    }
                    if (mIConversationDataChangeListener != null) {
                        mIConversationDataChangeListener.onConversationDataChanger(isNew);
                    }
                }
            });
        }
    }

    public void addHistoryMsgInUIThread(List<IMMessage> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            // History is prepended, or appended for a participant with id 100, and listeners are
            // told with isNew true.
            SystemUtils.runInUIThread(() -> {
                // A null participant counts as not 100, so history then goes to the front.
                final int index = (mParticipant != null && mParticipant.mId == 100L) ? mMsgList.size() : 0;
                mMsgList.addAll(index, msgList);
                if (mIConversationDataChangeListener != null) {
                    mIConversationDataChangeListener.onConversationDataChanger(true);
                }
            });
        }
    }

    @Override
    public void clear() {
        // The participant id is read first, so mParticipant must be set before clear is called.
        long podId = mParticipant.mId;
        List<Long> podIdList = new ArrayList<>();
        podIdList.add(podId);
        // The temp conversation is removed from the manager at once. The in-memory list is emptied
        // later on the UI thread, and listeners are then told true.
        IMConversationManager.deleteMemoryTempConversation(podId);
        SystemUtils.runInUIThread(() -> {
            mMsgList.clear();
            if (mIConversationDataChangeListener != null) {
                mIConversationDataChangeListener.onConversationDataChanger(true);
            }
        });
    }
}
