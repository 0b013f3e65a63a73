/*
 * Serializable holder for a list of UnReadMsgDO entries, read and replaced through its getter and
 * setter.
 */
package com.fenvolin.qualator.buyer.model.unreadmsgs;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端返回的未读消息类
 */
public class RespFeedUnreadLikedMsgs implements Serializable {
    public List<UnReadMsgDO> getUnReadMsg() {
        return unReadMsg;
    }

    public void setUnReadMsg(List<UnReadMsgDO> unReadMsg) {
        this.unReadMsg = unReadMsg;
    }

List<UnReadMsgDO> unReadMsg;

}
