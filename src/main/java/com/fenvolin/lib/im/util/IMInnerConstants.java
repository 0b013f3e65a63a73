/*
 * Holds the string keys and integer codes that group-chat code shares for ban state, common group
 * notices, member status, notice kinds, group types and group status. The integer codes sit in
 * separate ranges: 101 to 103 for common notices and 201 to 202 for notice kinds. Group types use
 * small values with gaps at 3, 9 and 12.
 */
package com.fenvolin.lib.im.util;

public class IMInnerConstants {
    public static final String GROUP_BANNED_STATUS = "group_banned_status";
    public static final String GROUP_BANNED_TYPE = "group_banned_type";

    public static final int GROUP_BANNED_ALL = 0;
    public static final int GROUP_BANNED_SELF = 1;


    public static final int GROUP_COMMON_NOTIFY_ADD_GROUP = 101;
    public static final int GROUP_COMMON_NOTIFY_EXIT_GROUP = 102;
    public static final int GROUP_COMMON_MEMBER_IDENTIFY_CHANGE = 103;
    public static final String GROUP_COMMON_NOTIFY_TYPE = "group_common_notify_type";
    public static final String GROUP_COMMON_NOTIFY_UID = "group_common_notify_uid";

    public static final String GROUP_MEMBER_BANNED_TIME = "speak_banned_time";
    public static final String GROUP_MEMBER_BANNED_STATUS = "group_member_banned_status";


    public static final int GROUP_MEMBER_STATUS_INNER = 0; //正常（默认）
    public static final int GROUP_MEMBER_STATUS_EXIT = 1; //退群退出

    public static final int GROUP_NOTIFY_NORMAL = 201; //消息提示关闭或打开
    public static final int GROUP_NOTIFY_BANNED = 202; //全员禁言

    //上学院
    public static final int GROUP_TYPE_SHANGXUEYUAN = 1;
    //保团
    public static final int GROUP_TYPE_BAOTUAN = 2;
    //户推
    public static final int GROUP_TYPE_HUTUI = 4;
    //老版客户群
    public static final int GROUP_TYPE_OLDCUSTOM = 5;
    //微精选热推
    public static final int GROUP_TYPE_DAKA = 6;
    //直播
    public static final int GROUP_TYPE_LIVE = 7;
    //代理
    public static final int GROUP_TYPE_AGENCY = 8;
    //商品群
    public static final int GROUP_TYPE_GOODS = 10;
    //微信群
    public static final int GROUP_TYPE_RING = 11;
    //新版客户群
    public static final int GROUP_TYPE_NEW_SPACE = 13;


    public static final String GROUP_NOTIFY_KEY = "group_notify";
    /**
     * The stored key string does not match the constant's name, as with GROUP_MEMBER_BANNED_TIME,
     * so code must use the constant rather than spelling the key out.
     */
    public static final String GROUP_NOTIFY_COMMON_GROUP_ID = "speak_banned_group_id";

    public static final int GROUP_STATUS_NORMAL = 0;
    public static final int GROUP_STATUS_DISBAND = 1;
}
