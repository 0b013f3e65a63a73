/*
 * Supplies GoodsRecommendItemView rows for RecommendBaseAdapter, which is given the row count:
 * createView builds a new view from the stored context, and bindView casts the view it receives
 * back to that type and fills it with getItem(position).
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.goods.view.GoodsRecommendItemView;

public class GoodsRecommendAdapter extends RecommendBaseAdapter {
    private Context context;

    @Override
    public void bindView(View itemView, int position) {
        GoodsRecommendItemView itemView1 = (GoodsRecommendItemView) itemView;
        bindItem(itemView1, position);
    }

    @Override
    public View createView(int position) {
        return createItemView(position);
    }

    public GoodsRecommendAdapter(Context context, int rows) {
        super(rows);
        this.context = context;
    }

    public GoodsRecommendItemView createItemView(int position) {
        return new GoodsRecommendItemView(context);
    }

    public void bindItem(GoodsRecommendItemView view, int position) {
        view.bindItems(getItem(position), 0);
    }

}
