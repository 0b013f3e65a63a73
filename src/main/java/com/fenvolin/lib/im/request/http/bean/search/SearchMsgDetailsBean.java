package com.fenvolin.lib.im.request.http.bean.search;

/**
 * 会话里命中关键字的一条消息与它的发送人
 */
public class SearchMsgDetailsBean {
    public long msgId;
    public String msgData;
    public long msgTime;
    public String sendNickName;
    public String sendNote;
    public String sendHeadUrl;
}
