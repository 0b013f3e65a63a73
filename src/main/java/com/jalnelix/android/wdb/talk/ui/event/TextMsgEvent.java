package com.jalnelix.android.wdb.talk.ui.event;

/**
 * 文本消息：长按菜单与点击都按 CommonMsgEvent 处理
 */
public class TextMsgEvent extends CommonMsgEvent {
}
