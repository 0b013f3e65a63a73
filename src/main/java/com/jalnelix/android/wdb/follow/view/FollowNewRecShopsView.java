/*
 * Horizontal scrolling row of recommended-shop cards built on AbsFeedHorizontalScrollTestB, which
 * asks createChildView for each cell and calls updateView to bind each item. setShopData records
 * the host cell's position and type, keeps at most 50 shops and passes them to the base class.
 * Every card is bound with the row's cellPosition and cellType, not its own index.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.jalnelix.android.wdb.follow.model.FollowNewListRecShopBean;
import com.jalnelix.android.wdb.follow.model.FollowRecShopListBean;

import java.util.List;

// 关注页的推荐店铺横向列表
public class FollowNewRecShopsView extends AbsFeedHorizontalScrollTestB {
    @Override
    public View createChildView(Context context, int position) {
        return createCellView(context, position);
    }

    @Override
    public void updateView(View view, Object data, int position) {
        // Each item in the list must be a FollowNewListRecShopBean, or the cast throws
        // ClassCastException.
        bindCellView((FollowNewRecShopCellView) view, (FollowNewListRecShopBean) data, position);
    }

    private int cellPosition;
    private int cellType;
    private final int maxShops = 50;

    public FollowNewRecShopsView(Context context) {
        this(context, null);
    }

    public FollowNewRecShopsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShopData(FollowRecShopListBean data, int cellPosition, int cellType) {
        // Null or empty data returns early, so the old list and the old position and type stay in
        // place.
        if (data == null || data.shops == null || data.shops.isEmpty()) {
            return;
        }
        this.cellPosition = cellPosition;
        this.cellType = cellType;
        List shops = data.shops;
        // A list of 80 shops keeps its first 50; subList returns a view backed by the original
        // list.
        if (shops.size() > maxShops && shops.size() >= maxShops) {
            try {
                shops = shops.subList(0, maxShops);
            } catch (Exception e) {

            }
            // For the 50 kept shops the count passed is maxShops + 1, which is 51.
            super.setDatas(maxShops + 1, shops);
        } else {
            super.setDatas(shops);
        }
    }

    public FollowNewRecShopCellView createCellView(Context context, int index) {
        return new FollowNewRecShopCellView(context, index);
    }

    public void bindCellView(FollowNewRecShopCellView cellView, FollowNewListRecShopBean shopBean,
                             int position) {
        // The position argument is not passed on; every card gets the same row-level position and
        // type.
        cellView.bindShop(shopBean, this.cellPosition, this.cellType);
    }
}
