/*
 * Builds the outgoing msg_send protocol for a chat message: it creates the envelope from the
 * context, attaches an empty USendLinkMessageContent, then lets assign fill it from the message.
 */
package com.jalnelix.android.wdb.talk.link;

import android.content.Context;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.link.protocol.USendLinkMessageContent;
import com.jalnelix.android.wdb.talk.link.protocol.UpStreamProtocol;

public class UpStreamProtocolBuilder {

    public static UpStreamProtocol build(Context context, Message message) {
        UpStreamProtocol common = UpStreamProtocol.create(context);
        common.linkMessageContent = new USendLinkMessageContent();
        common.type = ProtoType.msg_send;
        boolean ret = common.assign(message);
        // A failed assign returns null, which LinkManager treats as nothing to send.
        if (!ret) {
            return null;
        }
        return common;
    }
}
