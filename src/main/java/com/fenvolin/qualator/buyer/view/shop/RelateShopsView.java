/*
 * Horizontal strip of related shops on AbsFeedHorizontalScrollTestB: createView makes a
 * RelateShopsItemView per slot, passing the slot index, and bindView fills it with a
 * RelateShopBean.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.shop.RelateShopBean;
import com.fenvolin.qualator.buyer.view.feed.AbsFeedHorizontalScrollTestB;

public class RelateShopsView extends AbsFeedHorizontalScrollTestB<RelateShopBean> {

    public RelateShopsView(Context context) {
        this(context, null);
    }

    public RelateShopsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RelateShopsItemView createView(Context context, int index) {
        return new RelateShopsItemView(context, index);
    }

    @Override
    public void bindView(View itemView, RelateShopBean item, int position) {
        // The cast relies on the view having come from createView above.
        RelateShopsItemView view = (RelateShopsItemView) itemView;
        view.setData(item);
    }
}
