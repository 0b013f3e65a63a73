/*
 * Comment section of the detail list, fixed to COMMODITY_COMMENT_TYPE. It holds the comment
 * summary fields, product ids and the isFx flag, and itemComments starts empty.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.util.ArrayList;
import java.util.List;

public class CommodityDetailCommentGroup extends CommodityDetailBaseGroup {

	public List<CommodityCommentDetailBean> itemComments = new ArrayList<CommodityCommentDetailBean>();
    public Float score;
    public int commentCount;
    public boolean showComment;
    public String productId;
    public String originId;
    public boolean isFx;
    public CommodityDetailCommentGroup(int position) {
        super(position);
        type = COMMODITY_COMMENT_TYPE;
    }
}
