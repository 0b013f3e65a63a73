/*
 * Declares feed type 80 with the wdb_follow_dynamic_ad_guess_like_layout layout and a
 * FollowGuessLikeViewHolder. Both differ from the type 84 declaration, which binds the same
 * FollowGuessLikeBean.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.viewHolder.FollowGuessLikeViewHolder;

public class GuessLikeInNewListDeclare extends BaseCardDeclare<FollowGuessLikeViewHolder, FollowGuessLikeBean> {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_follow_dynamic_ad_guess_like_layout;
    }

    @Override
    public FollowGuessLikeViewHolder createViewHolder(View itemView) {
        return new FollowGuessLikeViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // No waterfall form of 80 is declared in WaterFlowImgDeclare.
        return new int[]{80};
    }
}
