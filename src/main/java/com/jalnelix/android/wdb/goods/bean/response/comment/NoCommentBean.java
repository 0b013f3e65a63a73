package com.jalnelix.android.wdb.goods.bean.response.comment;

import java.io.Serializable;

/**
 * Row shown when there is no comment (for the sku chosen, when skuId is set).
 */
public class NoCommentBean extends BaseCommentItem implements Serializable {
    public String skuId;

    public NoCommentBean() {
        setCardType(TYPE_NO_COMMENT);
    }
}
