package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

/**
 * Three unread counters, all reading 0 until set.
 */
public class MessageCountInfo implements Serializable{

     public int unReadNum;    //总未读数
    public int unReadNumForMyNotice;    //官方通知未读数，点赞数和回复数
    public int unReadNumForMyMessages;   //未读动态数   点赞数 回复数 ， @ 我的 都归为动态消息
}
