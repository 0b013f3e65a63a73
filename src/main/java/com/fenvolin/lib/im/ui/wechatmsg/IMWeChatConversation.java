/*
 * Holds one WeChat conversation's messages in memory and drops duplicates before they reach the
 * UI. Incoming messages are filtered against mMsgList, then posted to the UI thread. There they
 * are filtered again, inserted, reported to the data-change listener and, for app or public
 * conversations, announced by broadcast. The participant is resolved lazily from the first
 * message, and its id decides whether new messages go to the front or the end of the list. Every
 * change this class makes to mMsgList is posted to the UI thread.
 */
package com.fenvolin.lib.im.ui.wechatmsg;

import android.content.Intent;

import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMRecentContactManager;
import com.fenvolin.lib.im.ui.subaccount.IMSubAccountConversation;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Description : 微信消息会话
 */

public class IMWeChatConversation extends IMSubAccountConversation {

    public static final int CONVERSATION_TYPE_APP = 1;
    public static final int CONVERSATION_TYPE_PUBLIC = 2;

    /**
     * Picks the broadcast action in notifyRecentWeChatList; values other than 1 and 2 send no
     * broadcast.
     */
    public int mConversationType = 0;


    public IMWeChatConversation(long uid, int conversationType) {
        super(uid, conversationType);
        mConversationType = conversationType;
    }

    public IMWeChatConversation(long uid) {
        this(uid, 0);
    }

    @Override
    public int addMessage(IMMessage msg) {
        if ((null == msg)) {
            return 0;
        }

        // Wraps the message in a mutable list because removeRepeatMessageInMemory may remove from
        // it in place.
        List<IMMessage> msgs = new ArrayList<IMMessage>();
        msgs.add(msg);

        return this.addMessages(msgs);
    }

    @Override
    public int addMessages(List<IMMessage> msgs) {
        if ((null != msgs) && !msgs.isEmpty()) {
            List<IMMessage> insertMsgs = removeRepeatMessageInMemory(msgs);
            if (insertMsgs != null && !insertMsgs.isEmpty()) {
                addMsgInUIThread(insertMsgs, false, true);
                // This counts the messages queued for the UI thread. The check there can still
                // drop messages that are already in the list.
                return insertMsgs.size();
            } else {
                // Every message in the batch is already in the list.
                ImLog.debug("insert repeat(memory) messages ignored");
            }
        }

        return 0;
    }

    @Override
    public void addHistoryMessage(List<IMMessage> newMessages) {
        if (newMessages == null || newMessages.isEmpty()) {
            return;
        }
        // History skips the UI-thread recheck, so this is its only duplicate filter.
        List<IMMessage> list = removeRepeatMessageInMemory(newMessages);
        if (null != list && !list.isEmpty()) {
            addHistoryMsgInUIThread(list);
        } else {
            ImLog.debug("insert repeat(memory) messages ignored");
        }
    }

    @Override
    public List<IMMessage> removeRepeatMessageInMemory(List<IMMessage> msgs) {
        if (null == msgs || msgs.isEmpty()) {
            return msgs;
        }

        // Drops repeats within the batch using IMMessage equality and keeps first occurrences in
        // order, so [a,b,a] becomes [a,b]. A single-element list is not copied, so the caller's
        // list is changed in place and must be mutable.
        if (msgs.size() > 1) {
            msgs = new ArrayList<IMMessage>(new LinkedHashSet<IMMessage>(msgs));
        }

        // Then removes messages already held; the result may be empty.
        msgs.removeAll(this.mMsgList);

        return msgs;
    }

    @Override
    public void addMsgInUIThread(final List<IMMessage> msgList, final boolean isLoadHistory,
                                 final boolean isNotifyAdapter) {
        if (null != msgList && !msgList.isEmpty()) {
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    // Repeats the memory check for the whole batch when the task runs.
                    final List<IMMessage> newMsgs = new ArrayList<IMMessage>(msgList);
                    newMsgs.removeAll(mMsgList);   //去重
                    if (newMsgs.isEmpty()) {
                        return;
                    }
                    // Resolved from the first queued message, even if that one was dropped as a
                    // duplicate.
                    if (mParticipant == null) {
                        IMMessage msg = msgList.get(0);
                        // 2 表示接收的消息
                        if (msg.mMsgDirect == 2) {
                            mParticipant = IMContactManager
                                    .getContact(msg.mFromContact.mId, mChatType);
                        } else {
                            mParticipant = IMContactManager
                                    .getContact(msg.mToContact.mId, mChatType);
                        }
                    }
                    // A participant with id 100 reverses the usual order: history is appended and
                    // live messages are prepended. With list [a,b] and new [c], a live message
                    // gives [a,b,c], or [c,a,b] for id 100.
                    if (isLoadHistory) {
                        int index = 0;
                        if (mParticipant.mId == 100) {
                            index = mMsgList.size();
                        }
                        mMsgList.addAll(index, newMsgs);
                    } else {
                        int index = 0;
                        if (mParticipant.mId != 100) {
                            index = mMsgList.size();
                        }
                        mMsgList.addAll(index, newMsgs);
                    }
                    // Passes isNotifyAdapter through; addMessages always passes true.
                    if (mIConversationDataChangeListener != null) {
                        mIConversationDataChangeListener.onConversationDataChanger(isNotifyAdapter);
                    }

                    // The broadcast carries only the first new message of the batch.
                    notifyRecentWeChatList(newMsgs.get(0));
                }
            });
        }
    }


    private void notifyRecentWeChatList(IMMessage msg) {
        String broadcastAction = null;
        if (mConversationType == CONVERSATION_TYPE_PUBLIC) {
            broadcastAction = IMUtils.ActionUtil.getWeChatNewMessageBroadcastAction(IMHelper.getInstance().getAppContext());
        } else if (mConversationType == CONVERSATION_TYPE_APP) {
            broadcastAction = IMUtils.ActionUtil.getWeChatAppNewMessageBroadcastAction(IMHelper.getInstance().getAppContext());
        }
        if (null == broadcastAction) {
            return;
        }
        // The receiver gets the participant uid, message id, content summary and time under these
        // keys.
        Intent intent = new Intent(broadcastAction);
        intent.putExtra("key_msg_from", msg.getParticipantUid());
        intent.putExtra("key_msg_id", msg.mMsgID);
        intent.putExtra("messageContent", msg.mMsgContent.getSummary());
        intent.putExtra("time", msg.mMsgTime);
        AppUtils2.sendBroadcastSafely(IMHelper.getInstance().getAppContext(), intent);
    }


    @Override
    public void addHistoryMsgInUIThread(final List<IMMessage> msgList) {
        // Unlike addMsgInUIThread, this does not recheck the list against mMsgList when the task
        // runs and sends no broadcast. If the participant is still unknown, history is prepended.
        if (null != msgList && !msgList.isEmpty()) {
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    // History is prepended, or appended for a participant with id 100.
                    final int index = (mParticipant != null && mParticipant.mId == 100) ? mMsgList.size() : 0;
                    mMsgList.addAll(index, msgList);
                    if (mIConversationDataChangeListener != null) {
                        mIConversationDataChangeListener.onConversationDataChanger(true);
                    }
                }
            });
        }
    }

    @Override
    public void clear() {
        // Needs mParticipant to be set already. The conversation and recent-contact entries are
        // removed right away on the calling thread, while the message list is emptied later on the
        // UI thread.
        long cid = mParticipant.mId;
        List<Long> conversationIds = new ArrayList<>();
        conversationIds.add(cid);
        IMConversationManager.deleteMemoryTempConversation(cid);
        IMRecentContactManager.removeRecentContact(cid);
        SystemUtils.runInUIThread(() -> {
            mMsgList.clear();
            if (mIConversationDataChangeListener != null) {
                mIConversationDataChangeListener.onConversationDataChanger(true);
            }
        });
    }

}
