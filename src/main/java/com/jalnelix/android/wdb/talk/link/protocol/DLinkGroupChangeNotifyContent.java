package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.link.LinkManager;

/**
 * A group's name, theme or picture changed: the conversation takes them and tells its listener.
 */
public class DLinkGroupChangeNotifyContent extends DownStreamLinkMessageContent {

    public String groupId;

    public String name;

    public String theme;

    public String headUrl;

    @Override
    public String printContent() {
        return "groupId-->" + groupId + ",name-->" + name + ",theme-->" + theme;
    }

    @Override
    public boolean consumInMainThread() {
        return true;
    }

    @Override
    public void consumMessage() {
        // A change for a group with no local conversation is dropped, and its subscription is
        // cancelled.
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().cancelSubscribe(groupId);
            return;
        }
        if (conversation.isGroupInfoInitialized()) {
            if (name != null) {
                conversation.mGroupInfo.setName(name);
            }
            if (headUrl != null) {
                conversation.mGroupInfo.setHeadUrl(headUrl);
            }
        }
        if (conversation.getConversationListener() != null) {
            conversation.getConversationListener().onGroupInfoChange(name == null ? "" : name,
                    theme == null ? "" : theme, headUrl == null ? "" : headUrl);
        }
    }
}
