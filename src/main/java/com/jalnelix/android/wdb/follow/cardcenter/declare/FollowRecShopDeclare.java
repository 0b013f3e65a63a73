/*
 * Declares the recommended-shop card for feed type 59 with its own layout instead of the common
 * one, and builds a RecShopViewHolder over it.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowRecShopsBean;
import com.jalnelix.android.wdb.follow.viewHolder.RecShopViewHolder;

/**
 * 关注页推荐店铺
 */
public class FollowRecShopDeclare extends BaseCardDeclare<RecShopViewHolder, FollowRecShopsBean> {
    @Override
    public int getLayoutId() {
        // Sets the layout directly, because this class extends BaseCardDeclare and not
        // BaseCommonCardDeclare.
        return R.layout.wdb_follow_item_follow_rec_shop;
    }

    @Override
    public RecShopViewHolder createViewHolder(View itemView) {
        return new RecShopViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        return new int[]{59};
    }
}
