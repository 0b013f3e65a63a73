/*
 * Maps feed type 10 to the common card layout with a SellerNoteViewHolder bound to
 * SellerNoteFeedFlowBeanVap.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.SellerNoteFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.viewHolder.SellerNoteViewHolder;

public class SellerNoteCardDeclare extends BaseCommonCardDeclare<SellerNoteViewHolder, SellerNoteFeedFlowBeanVap> {

    @Override
    public SellerNoteViewHolder createViewHolder(View itemView) {
        return new SellerNoteViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        // Neither of the two waterfall declarations lists a waterfall form of type 10.
        return new int[]{10};
    }
}
