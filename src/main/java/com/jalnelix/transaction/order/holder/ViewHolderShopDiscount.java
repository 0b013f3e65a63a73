package com.jalnelix.transaction.order.holder;

import android.view.View;

import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

import melrelor.deliveryholder.DiscountViewHolder;

/**
 * A shop's discount row of the order page; the row itself is DiscountViewHolder's, whose picker
 * reports the choice through the page's messages, so the page callback is not needed here.
 */
public class ViewHolderShopDiscount extends DiscountViewHolder {

    public ViewHolderShopDiscount(View itemView) {
        super(itemView);
    }

    public void bind(List<ShopInfo> shops, String indexStr, OrderConfirmAdapter.OrderConfirmCallback callback) {
        super.bind(shops, indexStr, null);
    }
}
