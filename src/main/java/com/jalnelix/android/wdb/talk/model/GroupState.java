/*
 * Holds a group chat's state flags for the current user and derives from them whether an action is
 * allowed and what text to show. checkPermission answers yes or no for viewing group info or
 * sending a message. checkPermissionDes picks a fixed text for a toast, dialog or input bar. Both
 * test membership first, then the group risk ban, then ban and purple-V flags in a fixed priority,
 * so an earlier flag hides later ones.
 */
package com.jalnelix.android.wdb.talk.model;

public class GroupState {

    /**
     * Display types passed as textType to checkPermissionDes; only TYPE_TEXT_INPUT changes which
     * text is returned.
     */
    public static final int TYPE_TEXT_TOAST = 1;//toast 展示
    public static final int TYPE_TEXT_DIALOG = 2;//dialog 展示
    public static final int TYPE_TEXT_INPUT = 3;//输入横条展示
    /**
     * Action types passed as type to both checks; they share values with the display constants but
     * are a separate parameter.
     */
    public static final int CLICK_GROUP_INFO = 1;//点击
    public static final int CLICK_ENTER_MESSAGE = 2;
    public static final String URL_FORBID_RISK_CONTROL = "http://k.shop.example/-oaNElHd";
    // 进入群
    public boolean inGroup = false;
    // 是否禁止新成员加入
    public boolean forbiddenJoin = false;
    // is in talk group
    public boolean inTalkGroup = false;
    // 被禁言
    public boolean isUserBanned = false;//(用户禁言)
    public boolean isGroupBanned = false;//(群禁言)
    public boolean isUserRiskBanned = false;//(用户被平台禁言)
    public boolean isGroupRiskBanned = false;//(群被风控)

    public int forbiddenTime = 0;//禁言时间(单位小时,若为7天,则为168)
    /**
     * Compared by equality with UserIdentify codes; owners and admins are exempt from the
     * group-wide send ban.
     */
    public int identify = UserIdentify.NORMAL.code;//(用户身份)

    public String riskUrl = URL_FORBID_RISK_CONTROL;

    // 紫V
    public boolean purpleTalk = false;//群是否开通(紫V)
    public boolean purpleCloseChat = false;//群是否被关闭
    public boolean purpleAuthExpired = false;//紫V是否到期
    public boolean purpleMemberExpired = false;//会员是否到期
    public String purpleHintText;
    public String purpleVPayUrl;


    /**
     * Returns the first matching text, or an empty string when the action needs no notice.
     */
    public String checkPermissionDes(int type, int textType) {
        // For non-members, a forbidden join selects text by whether type is CLICK_GROUP_INFO,
        // otherwise by whether it is CLICK_ENTER_MESSAGE.
        if (!inGroup) {
            if (forbiddenJoin) {
                return type == CLICK_GROUP_INFO ? "\u672a\u52a0\u7fa4\uff0c\u65e0\u6cd5\u67e5\u770b\u7fa4\u8d44\u6599" : "\u672c\u7fa4\u6682\u65f6\u4e0d\u5141\u8bb8\u65b0\u6210\u5458\u52a0\u5165\u804a\u5929";
            }
            return type == CLICK_ENTER_MESSAGE ? "\u53d1\u6d88\u606f..." : "\u52a0\u5165\u7fa4\u804a\u624d\u80fd\u804a\u5929";
        }

        // A group risk ban yields text for every action type and outranks all later checks.
        if (isGroupRiskBanned) {
            return type == CLICK_ENTER_MESSAGE ? "\u8be5\u7fa4\u56e0\u8fdd\u89c4\uff0c\u5df2\u5168\u7fa4\u7981\u8a00" : "\u7fa4\u98ce\u9669\u5f02\u5e38\uff0c\u65e0\u6cd5\u67e5\u770b";
        }
        // User bans only produce text for sending; other action types fall through to the later
        // branches.
        if (isUserBanned && type == CLICK_ENTER_MESSAGE) {
            if (forbiddenTime > 0) {
                // Hours are rounded up to whole days with a minimum of 1: 5 hours gives 1, 24
                // gives 1, 25 gives 2 and 168 gives 7.
                int day = forbiddenTime > 24 ? (int) Math.ceil(forbiddenTime * 1.0 / 24) : 1;
                String content = "\u4f60\u5df2\u88ab\u7981\u8a00\uff0c%s\u540e\u89e3\u9664\u7981\u8a00";
                return String.format(content, day);
            } else {
                return "\u4f60\u5df2\u88ab\u7981\u8a00";
            }
        } else if (isUserRiskBanned && type == CLICK_ENTER_MESSAGE) {

            // The input bar gets a short text without the duration.
            if (TYPE_TEXT_INPUT == textType) {
                return "\u4f60\u5df2\u88ab\u5e73\u53f0\u7981\u8a00";
            }

            if (forbiddenTime > 0) {
                int day = forbiddenTime > 24 ? (int) Math.ceil(forbiddenTime * 1.0 / 24) : 1;
                return String.format("\u7531\u4e8e\u4f60\u6301\u7eed\u53d1\u5e03\u8fdd\u89c4\u5185\u5bb9\uff0c\u5df2\u88ab\u5e73\u53f0\u7981\u8a00\uff0c%s\u540e\u89e3\u9664\u7981\u8a00", day);
            } else {
                return "\u7531\u4e8e\u4f60\u6301\u7eed\u53d1\u5e03\u8fdd\u89c4\u5185\u5bb9\uff0c\u5df2\u88ab\u5e73\u53f0\u7981\u8a00";
            }
        } else if (isGroupBanned && type == CLICK_ENTER_MESSAGE) {

            // Owners and admins get no text during a group-wide ban, and the purple-V branches
            // below are not reached for them.
            if (identify == UserIdentify.ADMIN.code || identify == UserIdentify.GROUP_OWNER.code) {
                return "";
            }
            return "\u5168\u5458\u7981\u8a00\u4e2d";
        } else if (purpleCloseChat) {
            if (identify == UserIdentify.GROUP_OWNER.code) {

                if (TYPE_TEXT_INPUT == textType) {
                    return "\u79c1\u4fe1\u5df2\u5173\u95ed\uff0c\u65e0\u6cd5\u4f7f\u7528";
                }

                return "\u60a8\u7684\u79c1\u4fe1\u5df2\u5173\u95ed\uff0c\u5f00\u542f\u540e\u4f7f\u7528";
            } else {

                if (TYPE_TEXT_INPUT == textType) {
                    return "\u79c1\u4fe1\u5df2\u5173\u95ed\uff0c\u65e0\u6cd5\u4f7f\u7528";
                }

                return " \u7231\u8c46\u79c1\u4fe1\u5df2\u5173\u95ed\uff0c\u65e0\u6cd5\u4f7f\u7528";
            }
        } else if (purpleAuthExpired) {
            if (identify == UserIdentify.GROUP_OWNER.code) {

                if (TYPE_TEXT_INPUT == textType) {
                    return "\u7d2bV\u5df2\u5230\u671f\uff0c\u65e0\u6cd5\u4f7f\u7528";
                }

                return "\u60a8\u7684\u7d2bV\u5df2\u5230\u671f\uff0c\u8bf7\u7eed\u8d39\u540e\u4f7f\u7528";
            }

            return "\u7d2bV\u5df2\u5230\u671f\uff0c\u65e0\u6cd5\u4f7f\u7528";
        } else if (purpleMemberExpired && identify == UserIdentify.NORMAL.code) {

            if (TYPE_TEXT_INPUT == textType) {
                return "\u4f1a\u5458\u5df2\u5230\u671f\uff0c\u65e0\u6cd5\u4f7f\u7528";
            }

            return "\u60a8\u7684\u4f1a\u5458\u5df2\u5230\u671f\uff0c\u8bf7\u5f00\u901a\u540e\u4f7f\u7528";
        }

        return "";
    }


    /**
     * 判断群状态能否执行操作
     *
     * @param type          {@link #CLICK_GROUP_INFO},{@link #CLICK_ENTER_MESSAGE}
     */
    public boolean checkPermission(int type) {
        // Non-members and risk-banned groups are refused for every action type.
        if (!inGroup) {
            return false;
        }

        if (isGroupRiskBanned) {
            return false;
        }

        // Tested before user bans, so an admin or owner may send during a group-wide ban even when
        // individually banned.
        if (isGroupBanned && type == CLICK_ENTER_MESSAGE) {
            return (identify == UserIdentify.ADMIN.code || identify == UserIdentify.GROUP_OWNER.code);
        } else if (isUserRiskBanned || isUserBanned) {
            // A banned user may do anything except send, and an owner may send even while banned.
            // For example, a banned normal member gets true for CLICK_GROUP_INFO.
            return type != CLICK_ENTER_MESSAGE || identify == UserIdentify.GROUP_OWNER.code;
        } else if (purpleAuthExpired && type == CLICK_ENTER_MESSAGE) {
            return false;
        } else if (purpleCloseChat && type == CLICK_ENTER_MESSAGE) {
            return false;
        } else if (purpleMemberExpired && type == CLICK_ENTER_MESSAGE
                && identify == UserIdentify.NORMAL.code) {
            return false;
        }

        return true;
    }
}
