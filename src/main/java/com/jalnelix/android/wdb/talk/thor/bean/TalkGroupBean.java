/*
 * One row of a group list: group identity, last message, unread count, mute flag, space and
 * @-mention info. Equality and hashing use only groupId, with a null id hashing to 0, so a bean
 * can act as a key in sets and maps. Natural ordering puts larger last-message ids first.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TalkGroupBean implements Serializable, Comparable<TalkGroupBean>{
    public String groupId;
    public String groupName;
    public String groupImg;
    public String groupLogo;
    public int groupType;
    public String lastMsg;
    public long lastMsgId;
    public long lastMsgTime;
    public int unReadCount;
    public int noDisturb; //0：允许通知免打扰 1：不允许
    //是否讨论组
    public int discuss;
    public boolean failed=false;//最后一条消息状态是否失败，创建群聊不去请求最后一条消息的状态
    public String spaceId;//空间ID

    public int official;
    public List<UserListSpecialInfo> specialInfoList;//被@信息

    @Override
    public int hashCode() {
        return groupId != null ? groupId.hashCode() : 0;
    }

    /**
     * Equal only when both groupIds are non-empty and identical; a bean with an empty or null id
     * matches nothing.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof TalkGroupBean) {
            TalkGroupBean talkGroupBean = (TalkGroupBean) obj;

            if (TextUtils.isEmpty(talkGroupBean.groupId) || TextUtils.isEmpty(groupId))
                return false;

            if (talkGroupBean.groupId.equals(groupId))
                return true;
        }
        return false;
    }

    /**
     * Descending by lastMsgId: with ids 9 and 5, the bean with 9 sorts first, and equal ids
     * compare as 0.
     */
    @Override
    public int compareTo(TalkGroupBean another) {
        if (another.lastMsgId > lastMsgId)
            return 1;
        if (another.lastMsgId < lastMsgId)
            return -1;
        return 0;
    }

    public static class UserListSpecialInfo implements Serializable {
        public int labelLevel;
        public String text;
        public String color = "";
    }
}
