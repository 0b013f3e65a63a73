/*
 * Temporary-contacts row that is marked as do-not-disturb. After the base click handling, it marks
 * the conversation as read up to its last message and saves that message's server id in
 * preferences.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;

import com.fenvolin.lib.im.IMConversation;

import melrelor.imdb.ImStorage;

public class TempContactWithDisturbItemView extends TempContactItemView {

    @Override
    public void onItemClick(Context context, IMConversation conversation) {
        super.onItemClick(context,conversation);
        // Both the recent-contact record and a last message are needed, since the read marker
        // comes from the last message.
        if(conversation!=null
                &&conversation.mRecentContact!=null
                &&conversation.getLastMsg()!=null){
            // The unread count is set to -1 and the read marker is set to the last message's
            // server id, which is also saved as a string under "key_tempcontact_readed_lastmsg".
            conversation.mRecentContact.mUnreadCount =-1;
            conversation.mRecentContact.mReadMsgId =
                    conversation.getLastMsg().mServerMsgID;
            ImStorage.writePref(
                    "key_tempcontact_readed_lastmsg",
                    conversation.getLastMsg().mServerMsgID + "");
        }
    }


    @Override
    protected boolean isDisturb(IMConversation conv) {
        return true;
    }
}
