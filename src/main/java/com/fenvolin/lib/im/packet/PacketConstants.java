/*
 * Collects the fixed values of the IM wire protocol: header size, a timeout, the header's version,
 * magic number, status and encryption bytes, the numeric TCP command ids, and the scope and
 * command name strings placed in packets. ChatMessagePacket combines them; for example, a
 * one-to-one message uses CMD_ID_2 with scope MSG and command SEND.
 */
package com.fenvolin.lib.im.packet;

public class PacketConstants {

    /**
     * The 28 bytes are the serialized PacketHeader: two ints, a short, two bytes and four more
     * ints (4+4+2+1+1+4+4+4+4 = 28).
     */
    public static final int HEADER_LENGTH = 28;

    /**
     * 5 * 1000 gives 5000 milliseconds.
     */
    public static final int TIMEOUT_MS = 5 * 1000;

    /**for sdk version*/
    public static final String SDK_VERSION = "1.0.0";

    /**
     * PacketHeader declares these same values again, so a change here has to be made there too.
     */
    public static class HeaderConstants {
        public static final int VERSION = 1;
        public static final int MAGIC_NUM = 0x20150130;
        public static final byte STATUS_ONLINE = 0x01;
        public static final byte STATUS_OFFLINE = 0x02;

        public static final byte ENCRYPT_NONE = 0x01;
        public static final byte ENCRYPT_AES = 0x02;

    }

    /**tcp请求*/
    public static class CsCmd {
        public static final short CMD_ID_1 = 1;
        //发消息
        public static final short CMD_ID_2 = 2;
        public static final short CMD_ID_3 = 3;
        public static final short CMD_ID_4 = 4;
        public static final short CMD_ID_5 = 5;
        public static final short CMD_ID_6 = 6;
        public static final short CMD_ID_7 = 7;
        public static final short CMD_ID_8 = 8;
    }


    /**
     * Scope strings fill a packet's mCmdOfPBHeader; ChatMessagePacket uses MSG for chat type 0 and
     * GROUP for chat type 1.
     */
    public static class ScopeName {
        public static final String USER = "user";
        public static final String MSG = "msg";
        public static final String GROUP = "group";
        public static final String FOLLOW = "follow";
        public static final String OFFICIAL = "official";
        public static final String CUSTOM_SERVICE = "custom-service";
    }

    /**
     * Several names come as a base name plus an _ack twin, such as SEND and SEND_ACK, MSG_SEND and
     * MSG_SEND_ACK, or GET_SYS_OFFLINE_MSG and its _ack form. ChatMessagePacket uses SEND for
     * one-to-one sends and MSG_SEND for group sends.
     */
    public static class CmdName {

        public static final String CHANGE_SERVICE_SYNC = "change_service_sync";

        public static final String SET_CONTACT_RELATION_NOTIFY = "set_contact_relation_notify";

        public static final String DELETE_CONTACT_SYNC = "delete_contact_sync";

        public static final String COMMON_NOTIFY = "common_notify";

        public static final String CM_NOTIFY = "cm_notify";

        public static final String LOGIN = "login";
        public static final String SEND = "send";
        public static final String MSG_SEND = "msg_send";
        public static final String GET_CONTACT_LIST = "get_contact_list";
        public static final String GET_HISTORY_MSG = "get_history_msg";
        public static final String SEND_ACK = "send_ack";
        public static final String MSG_SEND_ACK = "msg_send_ack";
        public static final String CLEAR_UNREAD = "clear_unread";
        public static final String SET_STATUS = "set_status";
        public static final String CM = "cm";

        public static final String GET_SYS_OFFLINE_MSG = "get_sys_offline_msg";
        public static final String GET_SYS_OFFLINE_MSG_ACK = "get_sys_offline_msg_ack";

        public static final String CLEAR_BY_UID = "clear_by_uid";

        public static final String SET_CONTACT_RELATION = "set_contact_relation";

        public static final String CHANGE_SERVICE = "change_service";

        public static final String SEND_NOTIFY = "send_notify";

        public static final String SEND_SYNC_NOTIFY = "send_sync_notify";

        public static final String SEND_SYNC_SUB_ACCOUNT_NOTIFY="send_sync_sub_account_notify";

        public static final String SEND_SYNC_WECHAT_NOTIFY = "send_sync_wechat_notify";

        public static final String SEND_WECHAT_NOTIFY = "send_wechat_notify";

        public static final String SEND_WECHATMINI_NOTIFY = "send_wechatmini_notify";

        public static final String MSG_NOTIFY = "msg_notify";

        public static final String LIVE_MSG_NOTIFY = "live_msg_notify";

        public static final String KICKOUT = "kickout";

        public static final String HANG_FULL = "hang_full";

        public static final String HANG_SYNC = "hang_sync";

    }
}
