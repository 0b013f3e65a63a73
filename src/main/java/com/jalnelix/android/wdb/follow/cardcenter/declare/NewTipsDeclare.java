/*
 * Declares a NewTipViewHolder on the common card layout for five feed types. It is typed to the
 * base follow-card bean, so it accepts the beans of any of them.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.NewTipViewHolder;

/**
 * 内容运营提示类型的卡片容器
 */
public class NewTipsDeclare extends BaseCommonCardDeclare<NewTipViewHolder, BaseFollowCardFeedBean> {

    @Override
    public int[] declareTypeList() {
        // Each code here is also claimed by another declaration: 66 by
        // BuyerExperienceSellerDeclare, 68 by BackUserCardDeclare, 502 by
        // BuyerExperienceCpcCardDeclare, and 101 and 102 by SyncBackUserDeclare.
        return new int[]{66, 68, 101, 102, 502};
    }

    @Override
    public NewTipViewHolder createViewHolder(View itemView) {
        return new NewTipViewHolder(itemView);
    }

}
