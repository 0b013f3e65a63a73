/*
 * Serializable holder for a group's name, its message list and an unread-message count, with
 * public fields and no methods.
 */
package com.jalnelix.expcommunity.vap.community.model.groupmessage;

import java.io.Serializable;
import java.util.List;

public class GroupMessageData implements Serializable{
    public List<MessageInfo> messageInfos;
    public String groupName;
    public int unreadMessageCount;
}
