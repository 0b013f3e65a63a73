package com.jalnelix.android.wdb.goods.bean.response.comment;

import com.jalnelix.android.wdb.goods.model.commodity.CommodityAppendCommentBean;

import java.io.Serializable;
import java.util.List;

/**
 * One comment of the comment list: the buyer, score, text, pictures or video, the skus bought,
 * the seller's reply and the comment the buyer appended later.
 */
public class GoodsCommentDetailBean extends BaseCommentItem implements Serializable {
    public BuyerVO buyerVO;
    /** 1 when the seller picked the comment. */
    public int sellerSelected;
    public String addTime;
    public double score;
    public String comment;
    public List<String> imageList;
    public String videoId;
    public String videoCoverImg;
    public List<Sku> skuList;
    public String sellerReplyContent;
    public List<String> sellerReplyImageList;
    public CommodityAppendCommentBean appendComment;

    public static class BuyerVO implements Serializable {
        public String buyerAvatar;
        public String buyerName;
        public String buyerPhone;
        public String buyerLevelIcon;
    }

    public static class Sku implements Serializable {
        public String skuTitle;
    }
}
