/*
 * Footer row of the comment list, carrying only goodCommentNum besides the inherited type.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment;

import java.io.Serializable;

public class GoodsCommentFootBean extends BaseCommentItem implements Serializable {
    public int goodCommentNum;
}
