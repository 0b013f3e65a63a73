package com.jalnelix.android.wdb.goods.bean.response.comment;

import java.io.Serializable;

/**
 * Last row of the comment list, after the comments; the page sets its card type.
 */
public class GoodsCommentFootBean extends BaseCommentItem implements Serializable {
}
