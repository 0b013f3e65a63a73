/*
 * Base class for search-result list cards: it holds the filter state and selections that each card
 * reads, and it provides the shared analytics, routing and styling helpers. setBaseData must run
 * before binding, because the helpers read mFilterInfo. putBaseData builds the common tracking
 * fields: the clamped adapter position, the view type and the joined filter options. Subclasses
 * add their own fields to those and then commit the click event.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSearchHolder extends BaseViewHolder {
    /**
     * Default empty lists; setBaseData replaces them with the caller's own list references.
     */
    protected ArrayList<String> mSelectedHeadTips = new ArrayList<>();
    protected ArrayList<KeyValue> mSelectedIncreServices = new ArrayList<>();
    protected SearchFilterInfo mFilterInfo;

    public BaseSearchHolder(View itemView) {
        super(itemView);
    }

    /**
     * mutate() gives this view its own drawable state, so the alpha of 100 (out of 255) does not
     * change other views that share the same background.
     */
    protected void setBackground() {
        if (itemView.getBackground() != null) {
            itemView.getBackground().mutate().setAlpha(100);
        }
    }

    /**
     * Opens the shop's related-goods page, then logs the click. mFilterInfo is read without a null
     * check here, so setBaseData must have supplied it. The first item of goodsList, if there is
     * one, is reported as itemId.
     */
    protected void goToRelatedGoods(Context context, Shop shop, List<SearchItemDO> goodsList, String type) {
        String shopId = shop.shopId;
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putString("keyword", mFilterInfo.keyword);
        if (!TextUtils.isEmpty(shop.adsk)) {
            bundle.putString("adsk", shop.adsk);
        }
        WDBRoute.shopRelateGoods(context, bundle);
        Map<String, String> kvMap = new HashMap<>();
        putBaseData(kvMap);
        if (goodsList != null && !goodsList.isEmpty()) {
            kvMap.put("itemId", goodsList.get(0).itemId);
        }
        kvMap.put("shopId", shopId);
        if (!TextUtils.isEmpty(shop.adsk)) {
            kvMap.put("adsk", shop.adsk);
        }
        WDUT.commitClickEvent("SS_results_item_related", kvMap);
    }

    /**
     * Joins the filter options with "&". For example, options ["a","b"] give "a&b", and no options
     * give "".
     */
    protected void putBaseData(Map<String, String> params) {
        params.put("positionIndex", getItemPositionForUT() + "");
        params.put("cardType", getItemViewType() + "");
        StringBuilder sbFilterOptions = new StringBuilder();
        for (int i = 0; mFilterInfo != null && mFilterInfo.filterOptions != null && i < mFilterInfo.filterOptions.size(); i++) {
            if (!TextUtils.isEmpty(sbFilterOptions.toString())) {
                sbFilterOptions.append("&");
            }
            sbFilterOptions.append(mFilterInfo.filterOptions.get(i));
        }
        params.put("filterOptions", sbFilterOptions.toString());
        if (mFilterInfo != null && !TextUtils.isEmpty(mFilterInfo.selectLabel)) {
            params.put("selectLabel", mFilterInfo.selectLabel);
        }
    }

    public void setBaseData(ArrayList<String> selectedHeadTips, ArrayList<KeyValue> mSelectedIncreServices
            , SearchFilterInfo filterInfo) {
        // The fields keep the passed references rather than copies.
        this.mSelectedHeadTips = selectedHeadTips;
        this.mSelectedIncreServices = mSelectedIncreServices;
        this.mFilterInfo = filterInfo;
    }

    public int getItemPositionForUT() {
        // A negative adapter position, which means the holder is not bound to a row, is reported
        // as 0.
        int position = getAdapterPosition();
        if (position < 0) {
            position = 0;
        }
        return position;
    }

    /**
     * Only takes effect on API 21 and later. The radius is given in dp and converted to pixels
     * once. The outline reads the view's current width and height each time it is requested, so it
     * follows resizes.
     */
    protected void setShadow(View view, int radius, final float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int finalRadius = AppUtil.DensityUtil.dip2px(itemView.getContext(), radius);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), finalRadius);
                    outline.setAlpha(alpha);
                }
            });
        }
    }

    /**
     * 判断当前是否包含积分抵扣的商品
     */
    public boolean containCredit() {
        // Returns true when any selected value-added service has the value "积分抵扣". mFilterInfo
        // must be non-null.
        if (!CollectionUtil.isEmpty(mFilterInfo.keyValueIncreServices)) {
            for (KeyValue keyValue : mFilterInfo.keyValueIncreServices) {
                if ("积分抵扣".equals(keyValue.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
