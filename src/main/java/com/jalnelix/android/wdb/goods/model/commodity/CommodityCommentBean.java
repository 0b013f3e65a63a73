package com.jalnelix.android.wdb.goods.model.commodity;

import com.jalnelix.android.wdb.goods.bean.response.comment.GoodsCommentDetailBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of queryCommentList: one page of comments, the counts of the tabs, the tags, and the
 * server time the page was made at.
 */
public class CommodityCommentBean implements Serializable {
    public List<GoodsCommentDetailBean> commentList;
    public CommodityCommentItemStatus commentStats;
    public List<CommodityCommentTag> tagList;
    public Long time;
}
