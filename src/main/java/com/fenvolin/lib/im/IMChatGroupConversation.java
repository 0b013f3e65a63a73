/*
 * Keeps two message lists for a group conversation: the inherited mMsgList and memoryMsgList, and
 * the useMemoryList flag picks which one the count, index, lookup, get-all and media-filter
 * methods serve. Messages appended to mMsgList are also copied into memoryMsgList when their
 * direction is 1 or their sender's group identity is 1 or 2, while some top insertions write
 * straight into memoryMsgList. Adds are first deduplicated on the caller's thread by
 * removeRepeatMessageInMemory, then applied in a runnable passed to SystemUtils.runInUIThread,
 * which changes the lists and calls the data-change listener. clear removes the conversation from
 * two managers and empties both lists on the UI thread.
 */
package com.fenvolin.lib.im;

import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMChatGroupConversation extends IMConversation {
    /**
     * Built as a CopyOnWriteArrayList, so iteration sees a snapshot even while a UI-thread
     * runnable changes the list.
     */
    private List<IMMessage> memoryMsgList;//内存中消息列表
    /**
     * True from construction, and only setUseMemoryList changes it; every read method checks it on
     * each call, and insertMessages drops calls whose option differs from it.
     */
    private boolean useMemoryList;

    public IMChatGroupConversation(long chatGroupId) {
        this(chatGroupId, 1);
    }

    private IMChatGroupConversation(long chatGroupId, int chatType) {
        this(chatGroupId, null, 1);
    }

    private IMChatGroupConversation(long chatGroupId, List<IMMessage> chatRecords, int chatType) {
        // The participant made by the superclass is cast to IMChatGroupInfo, so it must be that
        // type or construction throws ClassCastException; its groupType is then set to 7.
        super(chatGroupId, null, 1);
        memoryMsgList = new CopyOnWriteArrayList<>();
        useMemoryList = true;
        ((IMChatGroupInfo) mParticipant).groupType = 7;
    }

    @Override
    public int getMessageCount() {
        return useMemoryList ? memoryMsgList.size() : super.getMessageCount();
    }

    @Override
    public int getMessageIndex(IMMessage message) {
        return useMemoryList ? memoryMsgList.indexOf(message) : super.getMessageIndex(message);
    }

    @Override
    public IMMessage getMessage(int location) {
        // Follows the List.get contract of whichever list is selected, so a location outside that
        // list throws IndexOutOfBoundsException.
        return useMemoryList ? memoryMsgList.get(location) : super.getMessage(location);
    }

    @Override
    public IMMessage getFirstMsg() {
        // Returns null when the selected list is null or empty, never falling back to the other
        // list.
        if (useMemoryList) {
            if (null != memoryMsgList && !memoryMsgList.isEmpty()) {
                return memoryMsgList.get(0);
            }
        } else {
            if (null != mMsgList && !mMsgList.isEmpty()) {
                return mMsgList.get(0);
            }
        }

        return null;
    }

    @Override
    public IMMessage findMessage(long messageID) {
        // Linear scan of the selected list that returns the first message whose mMsgID matches, or
        // null when none does.
        List<IMMessage> list = useMemoryList ? memoryMsgList : mMsgList;
        if (null != list && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).mMsgID == messageID) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public int addMessage(IMMessage message) {
        // A null message returns 0 and posts nothing.
        if (null == message) {
            return 0;
        }
        // Wraps the single message so it goes through the same dedup and UI-thread path as a
        // batch.
        List<IMMessage> list = new ArrayList<IMMessage>();
        list.add(message);
        return addMessages(list);
    }

    @Override
    public int addMessages(List<IMMessage> list) {
        if (null != list && !list.isEmpty()) {
            // For example, input [a, a, b] while the selected list already holds b becomes [a], so
            // one message is queued and 1 is returned.
            List<IMMessage> messageList = removeRepeatMessageInMemory(list);// TODO
            // 效率很低，每次都循环对比
            if (null != messageList && !messageList.isEmpty()) {
                // toTop false appends at the bottom, and notify true is passed on to the listener.
                addMsgInUIThread(messageList, false, true);
                // This counts messages queued for the UI thread, not messages already added. The
                // runnable may still skip messages that mMsgList already holds.
                return messageList.size();
            } else {
                ImLog.debug("insert repeat(memory) messages ignored");
            }
        }
        return 0;
    }

    /**
     * option must equal useMemoryList or the call is ignored; it is then passed as toTop, so in
     * memory mode messages go to the top of memoryMsgList, otherwise to the top of mMsgList with a
     * filtered copy into memoryMsgList.
     */
    public void insertMessages(List<IMMessage> list, boolean option) {
        if (null != list && !list.isEmpty()) {
            if (useMemoryList != option) {
                return;
            }
            List<IMMessage> messageList = removeRepeatMessageInMemory(list);
            if (null != messageList && !messageList.isEmpty()) {
                insertMessagesOnUiThread(messageList, option);
            } else {
                ImLog.debug("insert repeat(memory) messages ignored");
            }
        }
    }

    @Override
    public List<IMMessage> removeRepeatMessageInMemory(List<IMMessage> messages) {
        if (null != messages && !messages.isEmpty()) {
            // A single-message list is not copied, so the removeAll below trims the caller's own
            // list.
            List<IMMessage> result = messages;
            if (messages.size() > 1) {
                // LinkedHashSet drops duplicates by IMMessage equality and keeps the first
                // occurrence in its original order.
                Set<IMMessage> set = new LinkedHashSet<IMMessage>(messages);
                result = new ArrayList<IMMessage>(set);
            }

            // Only the list chosen by useMemoryList is checked, so in memory mode a message
            // already in mMsgList still passes here.
            if (useMemoryList) {
                result.removeAll(memoryMsgList);
            } else {
                result.removeAll(mMsgList);
            }
            return result;
        } else {
            return messages;
        }
    }

    @Override
    public void addMsgInUIThread(final List<IMMessage> messages, final boolean toTop, final boolean notify) {
        if (null != messages && !messages.isEmpty()) {
            SystemUtils.runInUIThread(new Runnable() {

                @Override
                public void run() {
                    // Dedup ran earlier on the caller's thread, so a single message is checked
                    // again here in case an earlier queued runnable added it. Batches of more than
                    // one are filtered against mMsgList in the bottom append below.
                    if (messages.size() == 1) {
                        IMMessage message = messages.get(0);
                        if (mMsgList.contains(message)) {
                            return;
                        }
                    }
                    // With toTop in memory mode all messages go into memoryMsgList alone, and
                    // mMsgList stays untouched.
                    if (toTop) {
                        if (useMemoryList) {
                            memoryMsgList.addAll(0, messages);
                        } else {
                            mMsgList.addAll(0, messages);
                            // Walking backwards and inserting at index 0 keeps the batch order:
                            // for qualifying [m1, m2], m2 is inserted first and then m1 lands
                            // ahead of it, giving [m1, m2, ...].
                            for (int i = messages.size() - 1; i >= 0; i--) {
                                IMMessage message = messages.get(i);
                                boolean isSend = message.mMsgDirect == 1;
                                if ((isSend || isSenderManager(message))
                                        && !memoryMsgList.contains(message)) {
                                    memoryMsgList.add(0, message);
                                }
                            }
                        }
                    } else {
                        // The bottom append always filters against mMsgList and writes there,
                        // whatever useMemoryList is set to.
                        List<IMMessage> added = new ArrayList<IMMessage>(messages);
                        added.removeAll(mMsgList);
                        mMsgList.addAll(added);
                        List<IMMessage> list = new ArrayList<IMMessage>();
                        // Qualifying messages are appended to memoryMsgList without a contains
                        // check, so only the earlier filtering against mMsgList keeps duplicates
                        // out.
                        for (IMMessage message : added) {
                            if (message.mMsgDirect == 1) {
                                list.add(message);
                            } else {
                                boolean isManagerMsg = isSenderManager(message);
                                if (isManagerMsg) {
                                    list.add(message);
                                }
                            }
                        }
                        if (!list.isEmpty()) {
                            memoryMsgList.addAll(list);
                        }
                    }
                    // The notify flag from the caller reaches the listener unchanged.
                    if (null != mIConversationDataChangeListener) {
                        mIConversationDataChangeListener.onConversationDataChanger(notify);
                    }
                }
            });
        }
    }

    /**
     * Unlike addMsgInUIThread, toTop true writes only memoryMsgList and false always prepends to
     * mMsgList; the runnable does no dedup of its own, and the listener is always told true.
     */
    public void insertMessagesOnUiThread(final List<IMMessage> messages, final boolean toTop) {
        if (null != messages && !messages.isEmpty()) {
            SystemUtils.runInUIThread(new Runnable() {

                @Override
                public void run() {
                    if (toTop) {
                        memoryMsgList.addAll(0, messages);
                    } else {
                        mMsgList.addAll(0, messages);
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            IMMessage message = messages.get(i);
                            boolean isSend = message.mMsgDirect == 1;
                            if ((isSend || isSenderManager(message))
                                    && !memoryMsgList.contains(message)) {
                                memoryMsgList.add(0, message);
                            }
                        }
                    }
                    if (null != mIConversationDataChangeListener) {
                        mIConversationDataChangeListener.onConversationDataChanger(true);
                    }
                }
            });
        }
    }

    @Override
    public List<IMMessage> getAllMessage() {
        // Returns the live list, not a copy, so callers see later UI-thread changes.
        return useMemoryList ? memoryMsgList : mMsgList;
    }

    public List<IMMessage> getMemoryMsgList() {
        return memoryMsgList;
    }

    public List<IMMessage> getMsgList() {
        return mMsgList;
    }

    @Override
    public List<IMMessage> getCurrentImageMessage() {
        List<IMMessage> imList = new ArrayList<IMMessage>();
        // Builds a new list of messages whose media type is 2 from the selected list; it is empty
        // when none match.
        List<IMMessage> messageList = useMemoryList ? memoryMsgList : mMsgList;
        if (null != messageList && !messageList.isEmpty()) {
            for (IMMessage message : messageList) {
                if (message.getMediaType() == 2) {
                    imList.add(message);
                }

            }
        }

        return imList;
    }

    /**
     * Needs non-null mToContact and mFromContact: the group is looked up by the recipient id and
     * the member by the sender id.
     */
    public boolean isSenderManager(IMMessage message) {
        if (null == message) {
            return false;
        }

        // 判断消息是否为管理员或群主发送的
        IMChatGroupMemberInfo memberInfo = IMChatGroupManager.getInstance()
                .getGroupMemberInfo(message.mToContact.mId,
                        message.mFromContact.mId, false);

        // A member counts only with identity 2 or 1; a missing member record gives false.
        return memberInfo != null && (memberInfo.mIdentity == 2 || memberInfo.mIdentity == 1);
    }


    public boolean isUseMemoryList() {
        return useMemoryList;
    }

    public void setUseMemoryList(boolean useMemoryList) {
        // Switching the flag moves no messages between the lists; it only changes which list later
        // reads and adds use.
        this.useMemoryList = useMemoryList;
    }

    @Override
    public void clear() {
        long id = mParticipant.mId;
        List<Long> list = new ArrayList<Long>();
        list.add(id);
        // The manager removals happen at once on the caller's thread, while both lists are emptied
        // later inside the UI-thread runnable.
        IMConversationManager.deleteMemoryTempConversation(id);
        IMRecentContactManager.removeRecentContact(id);
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mMsgList.clear();
                memoryMsgList.clear();
                if (null != mIConversationDataChangeListener) {
                    mIConversationDataChangeListener.onConversationDataChanger(true);
                }
            }
        });
    }
}
