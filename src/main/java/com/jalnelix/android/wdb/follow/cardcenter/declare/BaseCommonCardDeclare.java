/*
 * Fixes the layout of every subclass to the common card layout and narrows the holder and bean
 * types to the follow-card base classes.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.BaseFeedViewHolder;

/**
 * 动态卡片通用布局，重写了布局的复写方法
 */
public abstract class BaseCommonCardDeclare<V extends BaseFeedViewHolder, T extends BaseFollowCardFeedBean> extends BaseCardDeclare<V, T> {

    /**
     * Declared final, so subclasses cannot pick another layout.
     */
    @Override
    public final int getLayoutId() {
        return R.layout.wdb_follow_common_card_layout;
    }
}
