package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * positionInList is text, not a number.
 */
public class FeedMessageCommentNum implements Serializable {
    public String feedId;//推文id
    public int newCommentNum;//最新评论数
    public String positionInList;//在推荐列表中位置，第一个元素为1，其他元素增1
    public java.util.List<FeedOneCommentBean> feedOneCommentBeans;//最新的评论

    /** positionInList as a number; 0 when the server left it out or sent no number. */
    public int getPositionInList() {
        try {
            return Integer.parseInt(positionInList);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
