/*
 * Applies a group ban or unban notice to the locally held conversation, treating bannedType as bit
 * flags. consumMessage cancels the link subscription when no conversation exists for groupId.
 * Otherwise it adds or removes the incoming bits and sets the unban time when bannedType equals 2.
 * The conversation listener is told only when the bits actually change.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.link.LinkManager;

public class DLinkGroupBannedNotifyContent extends DownStreamLinkMessageContent {

    public String groupId;

    public int bannedType;

    public int opType;

    public int unBannedTime;

    @Override
    public String printContent() {
        return "groupId-->" + groupId + ",bannedType-->" + bannedType + ",opType-->" + opType;
    }

    @Override
    public boolean consumInMainThread() {
        return true;
    }

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().cancelSubscribe(groupId);
            return;
        }
        int mBaseBannedType = conversation.getBannedType();

        if (this.opType == 0) {//状态unban
            // Unban applies only when every incoming bit is already set: with a local 6 and an
            // incoming 2, 6 & 2 == 2 and XOR leaves 4, while a local 4 fails the test and nothing
            // changes.
            if ((this.bannedType & mBaseBannedType) == this.bannedType) {
                int type = this.bannedType ^ mBaseBannedType;
                conversation.setBannedType(type);
                if (this.bannedType == 2) {
                    conversation.setUnBannedTime(0);
                }
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onBannedStateChanged(conversation.isBanned(),
                        conversation.getBannedDetail(), conversation.showBannedDialog(), conversation.getUnBannedTime());
                }
            }

        } else if (this.opType == 1) {//状态ban
            // Ban applies only when none of the incoming bits is set yet: a local 4 with an
            // incoming 2 gives 4 | 2 = 6, but any overlap skips both the update and the listener
            // call.
            if ((this.bannedType & mBaseBannedType) == 0) {
                int type = this.bannedType | mBaseBannedType;
                conversation.setBannedType(type);
                if (this.bannedType == 2) {
                    // Worked values: 50 becomes floor(50 / 24) = 2, -1 is kept as is, and any
                    // other value up to 24, including 24 and 0, is stored as 1.
                    if (this.unBannedTime > 24) { //当返回的是小时数时，向下取整，返回天数
                        conversation.setUnBannedTime(Double.valueOf(Math.floor(this.unBannedTime * 1.0 / 24)).intValue());
                    } else if (this.unBannedTime == -1) {
                        conversation.setUnBannedTime(this.unBannedTime);
                    } else {
                        conversation.setUnBannedTime(1);
                    }
                }
                if (conversation.getConversationListener() != null) {
                    conversation.getConversationListener().onBannedStateChanged(conversation.isBanned(),
                        conversation.getBannedDetail(), conversation.showBannedDialog(), conversation.getUnBannedTime());
                }
            }
        }
    }
}
