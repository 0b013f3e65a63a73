/*
 * Base for the rows of a mixed comment list; type selects the row kind from the constants 1 to 4,
 * and its default of 0 matches none of them.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment;

import java.io.Serializable;

public class BaseCommentItem implements Serializable {

    public static final int TYPE_BUYER_EXPERIENCE_ITEM = 1;
    public static final int TYPE_BUYER_EXPERIENCE_FOOT = 2;
    public static final int TYPE_COMMENT_ITEM = 3;
    public static final int TYPE_COMMENT_FOOT = 4;
    public int type;
}
