/*
 * Serializable message record: sender, server and client ids, time, type, body, detail, extra, and
 * a scope code explained on msgScope.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class TalkMessageInfo implements Serializable {
    public TalkSenderInfo senderInfo;
    public long serverMsgId;
    public long clientMsgId;
    public long msgTime;
    public int msgType;
    public String msgBody;
    public String msgDetail;
    public String msgExtra;
    //消息类型 0：私聊消息 1：系统消息(所有人都能看到) 3：与指定用户无关的系统消息
    public int msgScope;
}
