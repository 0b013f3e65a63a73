/*
 * Declares feed types 101 and 102 with the buyer sync layout and a FollowCardViewHolder. It
 * extends BaseCardDeclare directly so it can supply that layout.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.FollowCardViewHolder;

public class SyncBackUserDeclare extends BaseCardDeclare<FollowCardViewHolder, BaseFollowCardFeedBean> {

    @Override
    public int[] declareTypeList() {
        // Both codes also appear in NewTipsDeclare; only 101 has a waterfall form in
        // WaterFlowImgDeclare.
        return new int[]{101, 102};
    }

    @Override
    public int getLayoutId() {
        return R.layout.wdb_follow_buyer_sync_layout;
    }

    @Override
    public FollowCardViewHolder createViewHolder(View itemView) {
        return new FollowCardViewHolder(itemView);
    }

}
