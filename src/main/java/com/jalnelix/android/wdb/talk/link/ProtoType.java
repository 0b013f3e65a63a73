/*
 * Lists the message types of the link protocol; msg_send is the outgoing type used by
 * UpStreamProtocolBuilder. The ToMessageContent annotation on a constant names the class
 * NotifyManager parses that type's content into, found by reflection on the constant's name.
 */
package com.jalnelix.android.wdb.talk.link;

import com.jalnelix.android.wdb.talk.link.protocol.DLinkBatchNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkGroupBannedNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkGroupChangeNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkGroupMemberChangeNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageRecallNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageRemindNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkMessageSendAckContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkNoDisturbMessageRemindNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkOnlineChangeRemindNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.ToMessageContent;

/**
 * Constant names are the type strings matched against incoming JSON and are also used in the
 * reflective annotation lookup, so renaming one changes both.
 */
public enum ProtoType {
    /**
     * Has no annotation, so incoming content of this type gets a null parsed body.
     */
    msg_send, //发消息

    /**
     * NotifyManager builds batch content itself and parses each inner item by that item's own
     * type.
     */
    @ToMessageContent(getMessageDetail = DLinkBatchNotifyContent.class)
    group_batch_notify, //批量消息通知

    @ToMessageContent(getMessageDetail = DLinkMessageSendAckContent.class)
    msg_send_ack,

    @ToMessageContent(getMessageDetail = DLinkMessageNotifyContent.class)
    msg_notify, //消息通知给接收者

    /**
     * Has no annotation, so NotifyManager gives content of this type a null parsed body.
     */
    ground_change_notify,       //群状态变更通知

    @ToMessageContent(getMessageDetail = DLinkMessageRecallNotifyContent.class)
    msg_recall_notify,   //消息撤回通知

    @ToMessageContent(getMessageDetail = DLinkGroupMemberChangeNotifyContent.class)
    group_member_change_notify,     //群成员变更通知

    @ToMessageContent(getMessageDetail = DLinkGroupBannedNotifyContent.class)
    group_banned_notify, //群禁言设置通知

    @ToMessageContent(getMessageDetail = DLinkMessageRemindNotifyContent.class)
    message_remind_notify,

    @ToMessageContent(getMessageDetail = DLinkGroupChangeNotifyContent.class)
    group_change_notify,    //群变更通知

    @ToMessageContent(getMessageDetail = DLinkOnlineChangeRemindNotifyContent.class)
    online_change_remind_notify,    //在线人数变更通知

    @ToMessageContent(getMessageDetail = DLinkNoDisturbMessageRemindNotifyContent.class)
    no_disturb_message_remind_notify;
}
