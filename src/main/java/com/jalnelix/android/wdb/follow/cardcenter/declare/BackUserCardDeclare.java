/*
 * Registers feed type 68 to the common card layout inherited from BaseCommonCardDeclare, with a
 * BackUserFeedViewHolder bound to BackUserFeedFlowBean.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.BackUserFeedFlowBean;
import com.jalnelix.android.wdb.follow.viewHolder.BackUserFeedViewHolder;

public class BackUserCardDeclare extends BaseCommonCardDeclare<BackUserFeedViewHolder, BackUserFeedFlowBean> {

    @Override
    public BackUserFeedViewHolder createViewHolder(View itemView) {
        return new BackUserFeedViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Type 68 is also listed by NewTipsDeclare.
        return new int[]{68};
    }
}
