package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.model.BaseServiceShop;

/**
 * A tap on a shop row of a service shop list opens the shop, when it is shown and can be used.
 */
final class ShopItemClickListener implements AdapterView.OnItemClickListener {
    private final BaseServiceShopListActivity activity;

    ShopItemClickListener(BaseServiceShopListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof BaseServiceShop) {
            BaseServiceShop shop = (BaseServiceShop) item;
            if (activity.isShopVisible(shop) && activity.isShopAvailable(shop)) {
                activity.bindShop(shop);
            }
        }
    }
}
