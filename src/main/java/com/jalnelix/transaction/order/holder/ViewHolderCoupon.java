/*
 * Binds one discount row of the confirm-order list to a DiscountItemView. When the discount offers
 * a choice, a tap goes to the order callback together with the first shop's cShopId.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.vap.buy.model.TransactionDiscount;

public class ViewHolderCoupon extends RecyclerView.ViewHolder {

    public DiscountItemView discountView;

    public ViewHolderCoupon(View itemView) {
        super(itemView);
        discountView = itemView.findViewById(R.id.discount_item);
    }

    public void bind(String cShopId, final TransactionDiscount discount, final OrderConfirmAdapter.OrderConfirmCallback callback, final ConfirmOrderRespProxyDTO _confirmOrder) {
        discountView.setData(discount);
        // The row stays untappable when it has no unavailable entries and at most one option, as
        // with an empty unOption list and a single option. Any unavailable entry, or a second
        // option, makes it tappable.
        if (CollectionUtil.isEmpty(discount.getUnOptionList()) && (CollectionUtil.isEmpty(discount.getOptionList()) || discount.getOptionList().size() <=1)) {
            discountView.setClickable(false);
        } else {
            discountView.setClickable(true);
            discountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the shop id at tap time from the first shop of _confirmOrder, and
                    // falls back to an empty string when the order or its shop list is missing.
                    String cShopIdTemp = (_confirmOrder != null && !CollectionUtil.isEmpty(_confirmOrder.getShopProxyDTOs())) ? ((ShopInfo) _confirmOrder.getShopProxyDTOs().get(0)).getShopBase().cShopId : "";
                    callback.onDiscountCodeChanged(discount, cShopIdTemp);
                }
            });
        }
    }

}
