/*
 * Model of one feed comment or reply, parsed from JSON with some keys renamed, and holding nested
 * replies and author info. Its helpers compare user ids with the signed-in user from WdLogin to
 * decide ownership, read commentState to detect shielding, and format author names for display.
 * isCollsped, subCommentPage and subCommentShowNum start with local defaults that track reply
 * expansion and paging between loads.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.login.WdLogin;

import java.io.Serializable;
import java.util.List;

public class FeedOneCommentBean extends BaseFeedBean {

    public long feedId;            // feed的Id
    /**
     * The JSON key id fills commentId, and content fills commentMsg.
     */
    @JSONField(name = "id")
    public long commentId;           // Comment的Id
    public long createTime;          // 创建的时间
    public long commentTime;         // 评论的时间
    @JSONField(name = "content")
    public String commentMsg;        // 评论的信息
    public String shareUrl;          // the comment's share page

    public long parentId;            // 回复的Id的时候这个是被回复的id，评论的时候这个为0
    public long replyId;             // 回复的Id的时候这个是回复的id，评论的时候这个为0

    public int subCommentNum;        // 一级评论下的回复
    public List<FeedOneCommentBean> subCommentList;    // 一级评论下的回复集合

    public FeedCommentAuthInfo authorInfo;    //评论人信息
    public FeedCommentAuthInfo replyUserInfo; //被评论人信息
    public String replyUserId;                //被评论人id

    //以下是是否收敛回复标记
    public boolean isCollsped = true;
    public boolean currentUserFavour;   // 当前用户是否赞过
    public long favourNum;              // 点赞数
    public int subCommentPage = 1;      // 下一次加载的回复页码
    public int subCommentShowNum;       // 已展示的回复数
    public int commentState;            // 0, or -2 once the feed's author shields the comment
    public int parentCommentState;      // the replied-to comment's state

    /**
     * True when the signed-in user is the feed's author.
     */
    public boolean isShopOwner(String feedAuthorId) {
        // A null or empty id gives false before any comparison. The id is compared with the
        // logged-in user id, so a null login id also gives false.
        return !TextUtils.isEmpty(feedAuthorId) && feedAuthorId.equals(WdLogin.getInstance().getUserId());
    }

    public boolean isCommentAuthor() {
        // Same check against the comment's own author; missing author info or a missing user id
        // gives false.
        return authorInfo != null && !TextUtils.isEmpty(authorInfo.userId) && authorInfo.userId.equals(WdLogin.getInstance().getUserId());
    }

    public boolean isCommentShield() {
        // Only -2 counts as shielded; 0 and any other value do not.
        return commentState == -2;
    }

    public boolean isParentCommentShield() {
        return parentCommentState == -2;
    }

    public String getCommentId() {
        // Returns the numeric id as text, for example 1024 becomes "1024"; an unset id gives "0".
        return String.valueOf(commentId);
    }

    public FeedOneCommentBean() {
        // Every comment is built with the value 2001 passed to the BaseFeedBean constructor.
        super(2001);
    }

    public static class FeedCommentAuthInfo implements Serializable {
        @JSONField(name = "userNickName")
        public String authorName;
        @JSONField(name = "userHeadUrl")
        public String authorLogo;
        @JSONField(name = "desc")
        public String authorNotes;
        @JSONField(name = "qualatorID")
        public String shopId;
        public String shopLogo;
        public String shopName;
        public String userId;
        public boolean altAccount;      // 是否小号

        public FeedCommentAuthInfo() {
        }

        public String getFormatName(int maxLength) {
            // A null or empty name gives an empty string. A name longer than maxLength is cut to
            // that many characters plus an ellipsis, and a negative maxLength turns cutting off.
            // For example, with maxLength 10 a 12-character name keeps its first 10 characters and
            // gains three dots.
            return TextUtils.isEmpty(authorName) ? "" : (maxLength >= 0 && authorName.length() > maxLength ? authorName.substring(0, maxLength) + "..." : authorName);
        }

        public String getFormatName() {
            // Default cap of 10 characters.
            return getFormatName(10);
        }

        public long getFeedUserId() {
            try {
                // A null, empty or non-numeric userId prints the stack trace and returns 0.
                return Long.parseLong(userId);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

}
