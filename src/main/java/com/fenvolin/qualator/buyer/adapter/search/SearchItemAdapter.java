package com.fenvolin.qualator.buyer.adapter.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * The rows of a shop street (the goods search of a street's keyword) under the street's head view;
 * a shop row also says when the user follows the shop, as the follow events tell it.
 */
public class SearchItemAdapter extends SearchResultAdapter {
    private final Set<String> followedShops = new HashSet<>();

    public SearchItemAdapter(Context context) {
        super(context);
    }

    public void setHeadView(View headView) {
        addHeaderView(headView);
    }

    public int getDataCount() {
        return getData().size();
    }

    public void clearData() {
        clear();
    }

    public void onShopCollected(String shopId) {
        followedShops.add(shopId);
        notifyDataSetChanged();
    }

    public void onShopUncollected(String shopId) {
        followedShops.remove(shopId);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchItem row, int position) {
        super.convert(holder, row, position);
        if (row.getViewType() == 9 && row.getSearchCitywideDO() != null
                && followedShops.contains(row.getSearchCitywideDO().getShopId())) {
            TextView place = (TextView) holder.getView(R.id.item_price);
            place.append("  已关注");
        }
    }
}
