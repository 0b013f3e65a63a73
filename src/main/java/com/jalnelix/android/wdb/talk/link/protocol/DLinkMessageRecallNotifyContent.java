/*
 * Handles a message recall notice by passing it to the conversation for groupId, or cancels the
 * link subscription when no conversation is held. Re-editing is offered only to the user who
 * recalled the message.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.UserSession;

public class DLinkMessageRecallNotifyContent extends DownStreamLinkMessageContent {

    public long serverMsgId;
    public String groupId;
    public String recallerId;
    public String recallerName;
    public int canReedit; //0 不可以， 1可以

    @Override
    public String printContent() {
        return " groupId: " + groupId + ":" + serverMsgId + ":" + recallerName;
    }

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().cancelSubscribe(groupId);
            return;
        }
        // A recall by anyone else forces canReedit to 0, whatever the server sent; recallerId must
        // be non-null here.
        if (!recallerId.equals(UserSession.instance.getUserId())) {
            canReedit = 0;
        }
        conversation.onMessageRecall(serverMsgId, canReedit,recallerId,recallerName);
    }
}
