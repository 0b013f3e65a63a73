package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedOneCommentBean implements Serializable {
    public int subCommentNum;
    public long commentId;
    public FeedCommentAuthInfo authorInfo;
    public boolean currentUserFavour;
    public long favourNum;
    public String commentMsg;
    public List<FeedOneCommentBean> subCommentList;
    public int subCommentPage;
    public int subCommentShowNum;
    public long createTime;
    public FeedOneCommentBean.FeedCommentAuthInfo replyUserInfo;

    public String getCommentId() {
        return String.valueOf(commentId);
    }

    public static class FeedCommentAuthInfo implements Serializable {
        public String userId;
        public String shopLogo;
        public String authorLogo;
        public String authorName;
    }
}
