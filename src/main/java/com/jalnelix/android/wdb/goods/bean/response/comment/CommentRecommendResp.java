package com.jalnelix.android.wdb.goods.bean.response.comment;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;

import java.io.Serializable;
import java.util.List;

/**
 * Recommendations under the comment list: the items, their title style, and how long (ms) a
 * card waits before offering similar items, at least and at most.
 */
public class CommentRecommendResp implements Serializable {
    public List<CommentRecommendItemModel> items;
    public RecommendResp.StyleInfo styleInfo;
    public long showSimilarItemsTime;
    public long showSimilarMaxTime;
}
