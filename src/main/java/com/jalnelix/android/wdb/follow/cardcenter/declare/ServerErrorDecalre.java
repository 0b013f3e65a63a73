/*
 * Declares the card for type code 9999. It inflates wdb_follow_dynamic_empty_view and wraps it in
 * a plain BaseViewHolder rather than a feed-specific holder subclass.
 */
package com.jalnelix.android.wdb.follow.cardcenter.declare;

import android.view.View;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class ServerErrorDecalre extends BaseCardDeclare<BaseViewHolder, BaseFeedBean> {
    @Override
    public int getLayoutId() {
        // The layout named as an empty view also serves as this error card.
        return R.layout.wdb_follow_dynamic_empty_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View itemView) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public int[] declareTypeList() {
        return new int[]{9999};
    }
}
