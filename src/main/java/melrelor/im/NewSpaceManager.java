package melrelor.im;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.NewSpaseConversation;
import com.fenvolin.lib.im.PurpleChatConversation;

/**
 * Carries the talk module's group events into the IM recent list: group type 8 goes to the purple
 * chat conversation, any other type to the new space conversation and its rows of groups.
 */
public final class NewSpaceManager {

    public static final NewSpaceManager INSTANCE = new NewSpaceManager();

    private static final long NEW_SPACE_UID = 7070000000000000000L;
    private static final long PURPLE_CHAT_UID = 7090000000000000000L;
    private static final int GROUP_TYPE_PURPLE = 8;

    private NewSpaceManager() {
    }

    private IMConversation conversationOf(int groupType) {
        long uid = groupType == GROUP_TYPE_PURPLE ? PURPLE_CHAT_UID : NEW_SPACE_UID;
        return IMConversationManager.getConversation(uid, 0, false);
    }

    private NewSpaseConversation.SubConversation findSub(String groupId) {
        if (TextUtils.isEmpty(groupId) || !IMConversationManager.hasConversation(NEW_SPACE_UID)) {
            return null;
        }
        IMConversation conversation = conversationOf(0);
        if (!(conversation instanceof NewSpaseConversation)) {
            return null;
        }
        for (NewSpaseConversation.SubConversation sub : ((NewSpaseConversation) conversation).getSubList()) {
            if (sub != null && groupId.equals(sub.groupId)) {
                return sub;
            }
        }
        return null;
    }

    private static long parseGroupId(String groupId) {
        try {
            return TextUtils.isEmpty(groupId) ? 0L : Long.parseLong(groupId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * A remind from another member: the conversation shows it as its last message and counts it
     * unread.
     */
    public void onReceiveMessage(Bundle info) {
        int groupType = info.getInt("groupType", 0);
        String body = info.getString("msgBody", "");
        String sender = info.getString("sendUserName");
        String content = TextUtils.isEmpty(sender) ? body : sender + ": " + body;
        IMConversation conversation = conversationOf(groupType);
        if (conversation instanceof NewSpaseConversation) {
            NewSpaseConversation newSpace = (NewSpaseConversation) conversation;
            newSpace.onReceiveNewMessage(content, info);
            newSpace.updateUnreadMsgCount(newSpace.getRealUnreadCount() + 1);
        } else if (conversation instanceof PurpleChatConversation) {
            PurpleChatConversation purple = (PurpleChatConversation) conversation;
            purple.onReceiveNewMessage(content, info);
            purple.updateUnreadMsgCount(purple.getRealUnreadCount() + 1);
        }
        IMConversationManager.notifyConversationChange();
    }

    /**
     * The user left the group's chat: its row and the conversation count nothing unread.
     */
    public void clearUnreadCount(int groupType, String groupId) {
        if (groupType == GROUP_TYPE_PURPLE) {
            if (IMConversationManager.hasConversation(PURPLE_CHAT_UID)) {
                conversationOf(groupType).updateUnreadMsgCount(0);
            }
        } else {
            NewSpaseConversation.SubConversation sub = findSub(groupId);
            if (sub == null) {
                return;
            }
            sub.unreadCount = 0;
            NewSpaseConversation newSpace = (NewSpaseConversation) conversationOf(0);
            newSpace.updateUnreadMsgCount(newSpace.getSubListUnreadCount());
        }
        IMConversationManager.notifyConversationChange();
    }

    /**
     * The group list is fetched again the next time the conversation is shown.
     */
    public void markConversationsRefresh(int groupType) {
        updateNeedRefresh(groupType, null, 0L);
    }

    public void updateNeedRefresh(int groupType, String groupId, long msgId) {
        IMConversation conversation = conversationOf(groupType);
        if (conversation instanceof NewSpaseConversation) {
            ((NewSpaseConversation) conversation).setNeedRefresh(parseGroupId(groupId), msgId);
        } else if (conversation instanceof PurpleChatConversation) {
            ((PurpleChatConversation) conversation).setNeedRefresh(parseGroupId(groupId), msgId);
        }
    }

    /**
     * The user's own message: once sent, it becomes the row's last message.
     */
    public void onSendMessage(Bundle info) {
        if (info.getLong("serverMsgId", 0L) == 0L) {
            return;
        }
        NewSpaseConversation.SubConversation sub = findSub(info.getString("groupId"));
        if (sub == null) {
            return;
        }
        sub.lastMsgId = info.getLong("serverMsgId");
        sub.lastMsgTime = info.getLong("msgTime", System.currentTimeMillis());
        sub.lastMessageText = info.getString("msgContent", "");
        IMConversationManager.notifyConversationChange();
    }

    public void onRecallMessage(Bundle info) {
        refreshGroup(info);
    }

    public void onSaveMessage(Bundle info) {
        refreshGroup(info);
    }

    /**
     * Name, picture or member changes: the row takes the new name and picture at once, the rest
     * comes with the next fetch.
     */
    public void onGroupUpdate(Bundle info) {
        NewSpaseConversation.SubConversation sub = findSub(info.getString("groupId"));
        if (sub != null) {
            if (!TextUtils.isEmpty(info.getString("groupName"))) {
                sub.groupName = info.getString("groupName");
            }
            if (!TextUtils.isEmpty(info.getString("groupImg"))) {
                sub.groupImg = info.getString("groupImg");
            }
        }
        refreshGroup(info);
    }

    public void onGroupImageUpdate(Bundle info) {
        onGroupUpdate(info);
    }

    /**
     * Do-not-disturb changed: opVal 1 mutes the row, 0 unmutes it.
     */
    public void onGroupOpUpdate(Bundle info) {
        if (info == null) {
            return;
        }
        NewSpaseConversation.SubConversation sub = findSub(info.getString("groupId"));
        if (sub == null || !info.containsKey("opVal")) {
            return;
        }
        sub.noDisturb = info.getInt("opVal");
        IMConversationManager.notifyConversationChange();
    }

    private void refreshGroup(Bundle info) {
        int groupType = info.getInt("groupType", 0);
        updateNeedRefresh(groupType, info.getString("groupId"), info.getLong("serverMsgId", 0L));
        IMConversationManager.notifyConversationChange();
    }
}
