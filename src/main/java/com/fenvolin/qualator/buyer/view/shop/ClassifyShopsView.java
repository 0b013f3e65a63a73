/*
 * Horizontal scrolling strip of category tiles built on AbsFeedHorizontalScrollTestB: createView
 * makes a ClassifyShopsItemView for a slot and bindView fills it with a ShopSuggestCategory.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.shop.ShopSuggestCategory;
import com.fenvolin.qualator.buyer.view.feed.AbsFeedHorizontalScrollTestB;

/**
 *
 * 这个类主要包括一个标签下面的左右滑动的商店分类
 */
public class ClassifyShopsView extends AbsFeedHorizontalScrollTestB<ShopSuggestCategory> {

    public ClassifyShopsView(Context context) {
        this(context, null);
    }

    public ClassifyShopsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ClassifyShopsItemView createView(Context context, int index) {
        return new ClassifyShopsItemView(context);
    }

    @Override
    public void bindView(View itemView, ShopSuggestCategory item, int position) {
        // The cast assumes the item view came from createView above; any other view type throws
        // ClassCastException.
        ClassifyShopsItemView view = (ClassifyShopsItemView) itemView;
        view.setData(item);
    }
}
