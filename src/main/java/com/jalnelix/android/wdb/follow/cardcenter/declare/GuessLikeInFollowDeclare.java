/*
 * Maps feed type 84 to the wdb_follow_tab_ad_guess_like_layout layout and a GuessLikeViewHolder.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.viewHolder.GuessLikeViewHolder;

public class GuessLikeInFollowDeclare extends BaseCardDeclare<GuessLikeViewHolder, FollowGuessLikeBean> {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_follow_tab_ad_guess_like_layout;
    }

    @Override
    public GuessLikeViewHolder createViewHolder(View itemView) {
        return new GuessLikeViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Uses the same bean type as GuessLikeInNewListDeclare but a different type code, layout
        // and holder; its waterfall form appears in WaterFlowImgDeclare.
        return new int[]{84};
    }
}
