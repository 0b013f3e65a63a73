package com.jalnelix.android.wdb.im.thor.model;

/**
 * 消息盒子里一条互动消息（评论、人气等）：发送人、内容、跳转链接与状态
 */
public abstract class AbsMsgResponse {

    public static class CommentInfo {
        public String referenceUrl;
        public String source;
        public String actionLogo;
        public String title;
        public String content;
        public long receiveTime;
        public String image;
        public String redirectUrl;
        public String replaceText;
        public String abnormalContent;
        public int status;
        public int msgType;
        public SenderInfo senderInfo;
    }

    public static class SenderInfo {
        public String userId;
        public String userNickName;
        public String userHeadUrl;
        public String shopkeeperLogo;
    }
}
