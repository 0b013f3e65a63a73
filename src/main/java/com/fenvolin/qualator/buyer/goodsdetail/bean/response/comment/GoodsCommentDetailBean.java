/*
 * One product review with buyer details, text, score, images, tags, an appended comment and a
 * seller reply; it extends BaseCommentItem so it can share the mixed comment list.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.model.commodity.CommodityAppendCommentBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentTag;

import java.io.Serializable;
import java.util.List;

public class GoodsCommentDetailBean extends BaseCommentItem implements Serializable {
    public static class Member implements Serializable {
        public String level;
        public String levelIcon;
    }

    public String buyerLogo;
    @JSONField(name = "buyerName")
    public String buyerName;
    public String buyerPhone;
    /**
     * JSONField maps the JSON key itemComment onto comment; the same is done below for
     * commentCreateTime onto time and itemCommentImgs onto imageList.
     */
    @JSONField(name = "itemComment")
    public String comment;
    public String commentReply;
    public double score;
    public String sortkey;
    @JSONField(name = "commentCreateTime")
    public long time;
    /**
     * The seller reply moment is held twice, as the String replyTime from sellerReplyTime and as
     * the long replyDate from sellerReplyDate.
     */
    @JSONField(name = "sellerReplyTime")
    public String replyTime;
    @JSONField(name = "itemCommentImgs")
    public List<String> imageList;
    @JSONField(name = "sellerReplyDate")
    public long replyDate;
    public List<CommodityCommentTag> itemTags;
    public CommodityAppendCommentBean appendComment;
    public String itemTypeVersion;
    public Member member;
}
