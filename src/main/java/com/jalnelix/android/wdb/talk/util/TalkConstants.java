/*
 * Holds string keys shared across the chat module: event action names, shared-preference cache
 * keys and the key for passing message data.
 */
package com.jalnelix.android.wdb.talk.util;

public class TalkConstants {

    /** 菜单事件 */
    public static final String ACTION_MENU = "EVENT_MENU_ACTION";

    /** 群聊设置数据的缓存key **/
    public static final String GROUP_SETTING_PREF = "purple_group_setting";

    /** 通用表情最近使用 */
    public static final String EMOTION_RECENT_PREF = "SP_EMOTION_RECENT";

    /** 消息数据的key */
    public static final String MESSAGE_KEY = "key_message";

    /** 初始化群聊事件 */
    public static final String ACTION_INIT_CHAT_GROUP = "EVENT_INIT_CHAT_GROUP_ACTION";
}
