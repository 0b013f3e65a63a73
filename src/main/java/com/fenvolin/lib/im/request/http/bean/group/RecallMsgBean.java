package com.fenvolin.lib.im.request.http.bean.group;

import java.io.Serializable;

/**
 * Answer to recalling a message: withdrawFlag 1 is a refusal; otherwise messageContent is the
 * system tip that takes the message's place.
 */
public class RecallMsgBean implements Serializable {
    public int withdrawFlag;
    public MessageContent messageContent;

    public static class MessageContent implements Serializable {
        public String msgData;
        public String detail;
        public String userData;
    }
}
