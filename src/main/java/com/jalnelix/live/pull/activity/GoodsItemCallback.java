package com.jalnelix.live.pull.activity;

import android.content.Context;

import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.live.pull.adapter.GoodsAdapter;
import com.jalnelix.live.pull.bean.result.GoodsBean;

import java.util.HashMap;
import java.util.Map;

/**
 * A goods row of a playback opens the goods' detail page.
 */
final class GoodsItemCallback implements GoodsAdapter.OnItemClickListener {
    private final PlayVideoActivity activity;

    GoodsItemCallback(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(GoodsBean.GoodsData item, int position) {
        openGoods(activity, item);
    }

    static void openGoods(Context context, GoodsBean.GoodsData item) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", item.itemId);
        WDBRoute.goodsDetail(context, params);
    }
}
