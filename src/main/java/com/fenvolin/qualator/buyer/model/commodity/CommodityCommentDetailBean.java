/*
 * One product comment mapped from JSON by fastjson. JSONField binds wire keys to differently named
 * fields, such as itemComment to comment and commentCreateTime to time; fields without the
 * annotation use their own names. It extends BaseCommentItem.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment.BaseCommentItem;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情：评价内容model
 */
public class CommodityCommentDetailBean extends BaseCommentItem implements Serializable {

    /**
     * 评论内容
     */
    @JSONField(name = "itemComment")
    public String comment;

    /**
     * 购买者微信昵称
     */
    @JSONField(name = "buyerName")
    public String buyerName;

    /**
     * Bound to the key itemCommentImgs. There is no initializer, so it stays null when the key is
     * missing.
     */
    @JSONField(name = "itemCommentImgs")
    public List<String> imageList;

    /**
     * 购买者电话号码
     */
    public String buyerPhone;

	 /**
     * 卖家回复日期
     */
    @JSONField(name = "sellerReplyDate")
	public long replyDate;

	 /**
     * 卖家回复内容
     */
	public String commentReply;

    /**
     * 	购买者微信头像
     */
    public String buyerLogo;


    /**
     * 评论发表的时间
     */
    @JSONField(name = "commentCreateTime")
    public long time;

    /**
     * 卖家回复时间
     */
    @JSONField(name = "sellerReplyTime")
    public String replyTime;

    /**
     * 评论分数
     */
    public double score;

    /**
     * 该评论的追评
     */
    public CommodityAppendCommentBean appendComment;

    /**
     * Tags for this comment; null until set.
     */
    public List<CommodityCommentTag> itemTags;

    /**
     * 评论类型
     */

    public String itemTypeVersion;
}
