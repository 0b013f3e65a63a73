package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 说说评论信息
 */
public class BackUserCommentInfo implements Serializable {
    /**
     * Ids are int here, but the request beans carry sayingId as long.
     */
    public int id; //评论ID
    public int sayingId; //说说ID
    public String content; //评论内容
    public long createTime; //评论时间
    /**
     * Built in advance so nested fields read as null instead of throwing on access.
     */
    public AuthorInfo authorInfo = new AuthorInfo();//评论作者信息
    /**
     * A primitive int, so no reply reads as 0, unlike the nullable
     * BackUserAddCommentRequest.replyId.
     */
    public int replyId; //回复的评论ID
    public boolean canDelete; //评论是否可删除
    public ReplyUserInfo replyUserInfo = new ReplyUserInfo();//被回复者信息

    public static class AuthorInfo implements Serializable {
        public String userId;//评论者id
        public String userHeadUrl;//评论者头像
        public String userNickName;//评论者昵称
        public boolean shopOwner;//是否是店长
        public String qualatorID;//qualatorID
        public String shopLogo;//用户bac的logo
        public String shopName;//用户bac的名字
    }

    public static class ReplyUserInfo implements Serializable {
        public String userId;//被评论者id
        public String userHeadUrl;//被评论者头像
        public String userNickName;//被评论者昵称
        public boolean shopOwner;//是否是店长
        public String qualatorID;//qualatorID
        public String shopLogo;//用户bac的logo
        public String shopName;//用户bac的名字
    }
}
