package com.jalnelix.android.wdb.talk.ui.event;

/**
 * 店铺卡片消息：点击打开卡片的跳转链接（见 CommonCardMsgEvent）
 */
public class ShopMsgEvent extends CommonCardMsgEvent {
}
