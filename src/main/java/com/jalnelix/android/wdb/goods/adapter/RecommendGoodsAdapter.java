/*
 * Pager adapter for recommended goods: it builds a new GoodsRecommendItemView for each page, then
 * binds it with the base class's item at that position, passing 0 as the second argument.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.goods.view.GoodsRecommendItemView;

public class RecommendGoodsAdapter extends BaseViewPagerAdapter {

    private Context context;

    public RecommendGoodsAdapter(Context context, int dataCount) {
        super(dataCount);
        this.context = context;
    }

    @Override
    public View createView(int position) {
        return createItemView(position);
    }

    @Override
    public void bindView(View view, int position) {
        // The cast holds only for views produced by createView.
        bindItemView((GoodsRecommendItemView) view, position);
    }

    public GoodsRecommendItemView createItemView(int position) {
        final GoodsRecommendItemView itemView = new GoodsRecommendItemView(context);
        return itemView;
    }

    public void bindItemView(GoodsRecommendItemView itemView, int position) {
        itemView.bindData(getItem(position), 0);
    }
}
