package com.fenvolin.lib.im.request.http.bean;

import java.io.Serializable;

/**
 * Answer to opening a conversation: the notices shown above the chat and the order or goods the
 * chat came from.
 */
public class OpenConversationBean implements Serializable {

    public ChatTopNotice chatTopNotice;
    public WeChatNotice weChatNotice;
    public SourceOrderDetail orderDetail;
    public SourceImItemInfo itemInfo;

    /** A notice bar above the chat; style "red" is the warning style. */
    public static class ChatTopNotice implements Serializable {
        public int order;
        public int isShow;
        public String style;
        public String content;
        public String link;
    }

    /** The bar that tells a mini-program user is only reachable for a time. */
    public static class WeChatNotice implements Serializable {
        public int sendMsgSwitch;
        public int sendMsgTimeLimit;
        public boolean isShow;
        public boolean isShowClose;
        public String content;
        public String link;
    }

    /** The order a chat was opened from. */
    public static class SourceOrderDetail implements Serializable {
        public String orderId;
        public String name;
        public String addTime;
        public String img;
        public String statusDesc;
        public boolean isWtt;
        public String participateId;
    }

    /** The goods a chat was opened from. */
    public static class SourceImItemInfo implements Serializable {
        public String id;
        public String itemName;
        public String price;
        public String imgHead;
        public String h5Url;
        public String shopId;
        public int status;
        public boolean isWtt;
    }
}
