/*
 * Base for homepage card holders. It keeps the list position, item index and card type that
 * subclasses set during bindData, and hands them out as strings for tracking parameters. bind only
 * delegates to bindData, which subclasses override. It also offers routing to an item detail page.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * viewholder基类
 */
public abstract class CardViewHolder<ItemDataType> extends BindableViewHolder<ItemDataType> {

    protected int itemIndex; // 数据类型
    protected int cardType; // 卡片类型
    protected int position; //列表中的index

    public CardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 初始化其他布局，方便外部继承
     */
    public abstract void initViews(View view);

    public String getPositionIndex() {
        return String.valueOf(position);
    }

    public String getItemIndex() {
        return String.valueOf(itemIndex);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndexes(int frontType, int cardId) {
        this.itemIndex = frontType;
        // A cardId of 0 or below falls back to frontType: setIndexes(7, 0) gives cardType 7, while
        // setIndexes(7, 12) gives 12.
        this.cardType = cardId > 0 ? cardId : frontType;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getCardType() {
        return String.valueOf(cardType);
    }

    /**
     * The default only records the position. Subclasses that override it call setPosition
     * themselves or call super first.
     */
    public void bindData(int position, View convertView, ViewGroup parent, ItemDataType data) {
        setPosition(position);
    }

    public void bind(int position, View convertView, ViewGroup parent, ItemDataType data) {
        bindData(position, convertView, parent, data);
    }

    public boolean routeToItemDetail(HomeBaseFeedBean feedBean, String itemId, String adsk, String spoor) {
        // feedBean must be non-null. When the flag is off, nothing routes and false is returned.
        // The same three values go both into the route URL parameters and into the Bundle, and
        // only the Bundle gets enterType "0".
        if (feedBean.isItemDetailListFlood()) {
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put("itemId", itemId);
            uriParams.put("adsk", adsk);
            uriParams.put("spoor", spoor);
            Bundle bundle = new Bundle();
            bundle.putString("itemId", itemId);
            bundle.putString("adsk", adsk);
            bundle.putString("spoor", spoor);
            bundle.putString("enterType", "0");
            if (itemView != null) {
                RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("VDGUL_wei_item", uriParams), bundle);
            }
            // True is returned even if itemView was null and no route was started.
            return true;
        }
        return false;
    }

}
