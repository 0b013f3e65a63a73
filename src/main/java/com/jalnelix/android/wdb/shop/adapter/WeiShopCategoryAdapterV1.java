/*
 * Shows a list of shop categories. Every row inflates the same category item layout, and
 * ShopCategoryViewHolderV1 binds each CateBean together with its position and the keyword given at
 * construction.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.response.CategoryListResponseV1;
import com.jalnelix.android.wdb.shop.viewmodel.ShopCategoryViewHolderV1;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class WeiShopCategoryAdapterV1 extends BaseQuickAdapter {
    private String categoryKeyword;

    public WeiShopCategoryAdapterV1(Context context, String categoryKeyword) {
        // mContext is the base adapter's field and is handed to each holder created below.
        this.mContext = context;
        this.categoryKeyword = categoryKeyword;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        final View item = getItemView(R.layout.wdb_shop_category_item_view, parent);
        return new ShopCategoryViewHolderV1(item, mContext);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        CategoryListResponseV1.CateBean categoryBean = (CategoryListResponseV1.CateBean) item;
        bindCategory(holder, categoryBean, position);
    }

    protected void bindCategory(BaseViewHolder holder, CategoryListResponseV1.CateBean categoryBean, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof ShopCategoryViewHolderV1) {
            ((ShopCategoryViewHolderV1) holder).bindCategory(categoryBean, position, categoryKeyword);
        }
    }

}
