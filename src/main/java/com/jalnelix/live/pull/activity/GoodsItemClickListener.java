package com.jalnelix.live.pull.activity;

import com.jalnelix.live.pull.adapter.GoodsAdapter;
import com.jalnelix.live.pull.bean.result.GoodsBean;

/**
 * A goods row of the live room opens the goods' detail page.
 */
final class GoodsItemClickListener implements GoodsAdapter.OnItemClickListener {
    private final PullStreamActivity activity;

    GoodsItemClickListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(GoodsBean.GoodsData item, int position) {
        GoodsItemCallback.openGoods(activity, item);
    }
}
