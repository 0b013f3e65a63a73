package com.jalnelix.live.pull.adapter;

import android.view.View;

import com.jalnelix.live.pull.bean.result.GoodsBean;

/**
 * A goods row's click: hands the goods to the adapter's listener, when one is set.
 */
final class GoodsRowClickListener implements View.OnClickListener {
    private final GoodsAdapter adapter;
    private final GoodsBean.GoodsData item;
    private final int position;

    GoodsRowClickListener(GoodsAdapter adapter, GoodsBean.GoodsData item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(item, position);
        }
    }
}
