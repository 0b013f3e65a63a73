package com.fenvolin.lib.im.request.http.bean.group;

import java.io.Serializable;

/**
 * Answer to deleting a group message: deleteFlag 0 is a failure; otherwise groupMsgContent is the
 * tip that takes the message's place.
 */
public class DeleteMsgBean implements Serializable {
    public int deleteFlag;
    public GroupMsgContent groupMsgContent;

    public static class GroupMsgContent implements Serializable {
        public String msgData;
        public String detail;
    }
}
