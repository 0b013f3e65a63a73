package com.jalnelix.android.wdb.talk.ui.event;

/**
 * 大表情消息：长按菜单与点击都按 CommonMsgEvent 处理
 */
public class BigEmojiMsgEvent extends CommonMsgEvent {
}
