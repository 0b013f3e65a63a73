package com.fenvolin.lib.im;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import melrelor.imdb.ImStorage;

/**
 * 聊天记录的分页加载（本地库）：direction 0 取比会话里最早一条更早的一页放到顶部，1 取比最后一条更新的放到底部。
 * 取到的消息先放进会话再回调；不满一页时另外回调 onLoadPullAll，表示这个方向已到头
 */
public class progressState {

    public interface LoadMessageCallback {
        /**
         * isInitMode 为 true 表示会话原来是空的，这是第一页
         */
        void onLoadComplete(List<IMMessage> msgList, boolean isInitMode);

        void onLoadPullAll();
    }

    public static final int PAGE_SIZE = 20;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static long uidOf(IMConversation conversation) {
        return conversation.mParticipant == null ? 0 : conversation.mParticipant.mId;
    }

    /**
     * 本地库里序号小于 beforeServerId（群聊按行号小于 beforeRowId）的最新一页，按时间先后排好
     */
    private static List<IMMessage> pageBefore(IMConversation conversation, long beforeServerId, long beforeRowId) {
        List<IMMessage> list = ImStorage.listMessagesRange(uidOf(conversation), conversation.mChatType,
                beforeServerId, beforeRowId, PAGE_SIZE);
        List<IMMessage> ordered = list == null ? new ArrayList<IMMessage>() : new ArrayList<IMMessage>(list);
        Collections.reverse(ordered);
        return ordered;
    }

    private static void deliver(IMConversation conversation, List<IMMessage> page, boolean toTop, boolean initMode,
                                LoadMessageCallback callback) {
        List<IMMessage> fresh = conversation.removeRepeatMessageInMemory(page);
        if (fresh != null && !fresh.isEmpty()) {
            conversation.addMsgInUIThread(fresh, toTop, true);
        }
        List<IMMessage> result = fresh == null ? new ArrayList<IMMessage>() : fresh;
        if (callback != null) {
            callback.onLoadComplete(result, initMode);
            if (page.size() < PAGE_SIZE) {
                callback.onLoadPullAll();
            }
        }
    }

    public static void loadMessages(final IMConversation conversation, final int direction, final LoadMessageCallback callback) {
        if (conversation == null) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean initMode = conversation.getMessageCount() == 0;
                if (direction == 0) {
                    IMMessage first = conversation.getFirstMsg();
                    long serverId = first == null || first.mServerMsgID <= 0 ? Long.MAX_VALUE : first.mServerMsgID;
                    long rowId = first == null || first.mDBIndexID <= 0 ? Long.MAX_VALUE : first.mDBIndexID;
                    deliver(conversation, pageBefore(conversation, serverId, rowId), true, initMode, callback);
                } else {
                    IMMessage last = conversation.getMessageCount() == 0 ? null
                            : conversation.getMessage(conversation.getMessageCount() - 1);
                    List<IMMessage> newer = new ArrayList<IMMessage>();
                    long serverId = Long.MAX_VALUE;
                    long rowId = Long.MAX_VALUE;
                    while (true) {
                        List<IMMessage> latest = pageBefore(conversation, serverId, rowId);
                        List<IMMessage> chunk = new ArrayList<IMMessage>();
                        boolean reached = false;
                        for (IMMessage m : latest) {
                            if (last == null || m.mServerMsgID > last.mServerMsgID) {
                                chunk.add(m);
                            } else {
                                reached = true;
                            }
                        }
                        newer.addAll(0, chunk);
                        if (reached || last == null || latest.size() < PAGE_SIZE) {
                            break;
                        }
                        IMMessage oldest = latest.get(0);
                        long nextServerId = oldest.mServerMsgID <= 0 ? Long.MAX_VALUE : oldest.mServerMsgID;
                        long nextRowId = oldest.mDBIndexID <= 0 ? Long.MAX_VALUE : oldest.mDBIndexID;
                        if (nextServerId == serverId && nextRowId == rowId) {
                            break;
                        }
                        serverId = nextServerId;
                        rowId = nextRowId;
                    }
                    if (newer.size() > PAGE_SIZE) {
                        newer = new ArrayList<IMMessage>(newer.subList(0, PAGE_SIZE));
                    }
                    deliver(conversation, newer, false, initMode, callback);
                }
            }
        });
    }

    /**
     * 从服务端序号为 anchorServerMsgId 的消息开始：先取它和更早的一页，再按 direction 继续
     */
    public static void loadMessagesFromAnchor(final IMConversation conversation, final long anchorServerMsgId,
                                              final int direction, final LoadMessageCallback callback) {
        if (conversation == null) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean initMode = conversation.getMessageCount() == 0;
                long bound = anchorServerMsgId == Long.MAX_VALUE ? anchorServerMsgId : anchorServerMsgId + 1;
                deliver(conversation, pageBefore(conversation, bound, Long.MAX_VALUE), direction == 0, initMode, callback);
            }
        });
    }
}
