/*
 * Base comment list entry that carries its card type, so a list can tell comment rows, the footer
 * and the empty-state card apart through CardTyped.
 */
package com.jalnelix.android.wdb.goods.bean.response.comment;

import java.io.Serializable;

/**
 * 评论条目的基类.
 * 实现 CardTyped
 */
public class BaseCommentItem implements CardTyped, Serializable {

    public final static int TYPE_COMMENT_ITEM = 3;
    public final static int TYPE_COMMENT_FOOT = 4;
    public final static int TYPE_NO_COMMENT = 5;

    /**
     * Package-private and defaults to a normal comment row until setCardType changes it.
     */
    int commentCardType = TYPE_COMMENT_ITEM;

    @Override
    public int getCardType() {
        return commentCardType;
    }

    @Override
    public void setCardType(int type) {
        commentCardType = type;
    }
}
