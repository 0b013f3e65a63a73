/*
 * Recommendation item that can also sit in the comment list by carrying its own card type through
 * CardTyped.
 */
package com.jalnelix.android.wdb.goods.bean.response.comment;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

/**
 * Model class
 * 只是继承了{@link RecommendItemModel} 并做了一些区分.
 */
public class CommentRecommendItemModel extends RecommendItemModel implements CardTyped{

    public static final int TYPE_GUESS_LIKE_LIST_HEAD = 20;
    /**
     * Starts at 0 rather than TYPE_GUESS_LIKE_LIST_HEAD, so callers must set the type explicitly.
     */
    int commentCardType;

    @Override
    public int getCardType() {
        return commentCardType;
    }

    @Override
    public void setCardType(int type) {
        commentCardType = type;
    }
}
