package com.fenvolin.lib.im.request.http.bean.group;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页群聊历史消息，以及这个群里最后已读的消息（序号与时间）
 */
public class GroupHistoryBean {
    public List<GroupHistoryMsgBean> groupMsgList;
    public String lastMsgId;
    public String lastMsgTime;

    public List<GroupHistoryMsgBean> getGroupMsgList() {
        return groupMsgList;
    }

    /**
     * 这一页转成群消息（别人发的单向消息被滤掉）；其中服务端序号等于 lastMsgId 的一条是已读标记
     */
    public GroupHistoryParseBean parseToMessage(long groupId) {
        GroupHistoryParseBean result = new GroupHistoryParseBean();
        if (groupMsgList == null) {
            return result;
        }
        long currentUid = IMSessionManager.getInstance().getCurrentUid();
        for (GroupHistoryMsgBean bean : groupMsgList) {
            IMMessage message = bean.createIMMessageWithSelf(currentUid);
            if (message == null) {
                continue;
            }
            result.msgList.add(message);
            if (!TextUtils.isEmpty(lastMsgId) && lastMsgId.equals(bean.servMsgid)) {
                result.tempReadMsgTag = message;
            }
        }
        return result;
    }

    public static class GroupHistoryParseBean {
        public final List<IMMessage> msgList = new ArrayList<>();
        /** 最后已读的那条，不在这一页时为 null */
        public IMMessage tempReadMsgTag;
    }
}
