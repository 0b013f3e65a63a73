/*
 * Serializable summary of a product's comments, with counts, a nullable score out of 5.0 and a
 * show flag.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommodityCommentDescBean implements Serializable{


    /**
     * 评论列表数目
     */
    public int count;
    /**
     * 分数， 满分5.0
     */
    public Float score;
    /**
     * 卖家评论总数
     */
    public int commentCount;

    /**
     * 是否有评论
     */
    public boolean showComment;

    /**
     * Starts empty, so it is non-null unless null is assigned.
     */
    public List<CommodityCommentDetailBean> itemComments = new ArrayList<>();

}
