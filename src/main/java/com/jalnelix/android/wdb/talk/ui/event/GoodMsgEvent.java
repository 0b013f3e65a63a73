package com.jalnelix.android.wdb.talk.ui.event;

/**
 * 商品卡片消息：点击打开卡片的跳转链接（见 CommonCardMsgEvent）
 */
public class GoodMsgEvent extends CommonCardMsgEvent {
}
