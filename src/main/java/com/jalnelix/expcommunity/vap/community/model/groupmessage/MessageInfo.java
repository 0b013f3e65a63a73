/*
 * One message as a public-field serializable record: sender info, content, receive time, type code
 * and an attached TopicDO.
 */
package com.jalnelix.expcommunity.vap.community.model.groupmessage;

import java.io.Serializable;

public class MessageInfo implements Serializable{

    public GroupMessageInfo groupMemberInfo;
    public String content;
    public long receiveTime;
    public int msgType;
    public TopicDO topicDO;
}
