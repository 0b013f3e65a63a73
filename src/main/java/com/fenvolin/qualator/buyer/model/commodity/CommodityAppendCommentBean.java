/*
 * Serializable follow-up comment: its text, image urls, the seller's reply and reply date, the
 * creation time and the gap in days since the earlier comment. Every field is private and is
 * reached only through a plain getter and setter pair, with no checks or defaults. Object fields
 * never set stay null, and numeric fields stay 0.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;
import java.util.List;

/**
 * 追加评论model
 */
public class CommodityAppendCommentBean implements Serializable {
    /**
     * 追加评论内容
     */
    private String itemComment;
    /**
     * 追加评论图片
     */
    private List<String> itemCommentImgs;
    /**
     * 卖家回复日期
     */
    private long sellerReplyDate;
    /**
     * 评论发表的时间
     */
    private long commentCreateTime;
    /**
     * 追加评论距离上次评论多天
     */
    private long appendIntervalDay;
    /**
     * 追加评论卖家回复
     */
    private String commentReply;

    public String getItemComment() {
        return itemComment;
    }

    public void setItemComment(String itemComment) {
        this.itemComment = itemComment;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean.
     */
    public List<String> getItemCommentImgs() {
        return itemCommentImgs;
    }

    public void setItemCommentImgs(List<String> itemCommentImgs) {
        this.itemCommentImgs = itemCommentImgs;
    }

    public long getSellerReplyDate() {
        return sellerReplyDate;
    }

    public void setSellerReplyDate(long sellerReplyDate) {
        this.sellerReplyDate = sellerReplyDate;
    }

    public long getCommentCreateTime() {
        return commentCreateTime;
    }

    public void setCommentCreateTime(long commentCreateTime) {
        this.commentCreateTime = commentCreateTime;
    }

    /**
     * The day gap is stored as supplied; nothing here derives it from the two timestamps.
     */
    public long getAppendIntervalDay() {
        return appendIntervalDay;
    }

    public void setAppendIntervalDay(long appendIntervalDay) {
        this.appendIntervalDay = appendIntervalDay;
    }

    public String getCommentReply() {
        return commentReply;
    }

    public void setCommentReply(String commentReply) {
        this.commentReply = commentReply;
    }
}
