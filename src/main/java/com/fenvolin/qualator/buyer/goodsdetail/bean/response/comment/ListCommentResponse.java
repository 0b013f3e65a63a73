/*
 * One page of product comments plus summary data: the total commentCount, count, moreCount, the
 * tag list, the item stats object and the itemComments list. Every field is public and also has a
 * getter and a setter.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment;

import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentItemStatus;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentTag;

import java.io.Serializable;
import java.util.List;

public class ListCommentResponse implements Serializable {
    public int commentCount; // 评论总条数
    /**
     * count and moreCount are plain values from the response; nothing here computes them from
     * itemComments.
     */
    public int count;
    public int moreCount;
    public List<CommodityCommentTag> itemCommentTagList;
    public CommodityCommentItemStatus itemCommentStats;

    public int getMoreCount() {
        return moreCount;
    }

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }

    public List<CommodityCommentTag> getItemCommentTagList() {
        return itemCommentTagList;
    }

    public void setItemCommentTagList(List<CommodityCommentTag> itemCommentTagList) {
        this.itemCommentTagList = itemCommentTagList;
    }

    public CommodityCommentItemStatus getItemCommentStats() {
        return itemCommentStats;
    }

    public void setItemCommentStats(CommodityCommentItemStatus itemCommentStats) {
        this.itemCommentStats = itemCommentStats;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the stored list itself, so changes made through it change this response.
     */
    public List<GoodsCommentDetailBean> getItemComments() {
        return itemComments;
    }

    /**
     * Declared between its getter and setter; Java does not care about member order.
     */
    public List<GoodsCommentDetailBean> itemComments;

    public void setItemComments(List<GoodsCommentDetailBean> itemComments) {
        this.itemComments = itemComments;
    }
}
