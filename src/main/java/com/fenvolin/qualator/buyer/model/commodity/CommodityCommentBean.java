package com.fenvolin.qualator.buyer.model.commodity;

import com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment.GoodsCommentDetailBean;
import java.io.Serializable;
import java.util.List;

/**
 * A page of a goods' comments: the comments, their counts by kind, the comment tags, and how
 * many comments there are before and after filtering.
 */
public class CommodityCommentBean implements Serializable {
    public List<GoodsCommentDetailBean> itemComments;
    public CommodityCommentItemStatus itemCommentStats;
    public List<CommodityCommentTag> itemCommentTagList;
    public int defCommentCount;
    public int filterCommentCount;

    public int getDefCommentCount() {
        return defCommentCount;
    }
}
