/*
 * Binds the gift-card discount row for one shop. A position string selects the shop and the
 * discount within that shop's discount list. The row shows that discount and opens a gift-card
 * picker dialog only when there is a real choice to make. The callback parameter is not used here.
 */
package com.jalnelix.transaction.order.holder;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.dialog.GiftCardDialogFragment;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

/**
 * 礼品卡
 */
public class ViewHolderGiftCard extends RecyclerView.ViewHolder {
    public DiscountItemView discountItemView;

    public ViewHolderGiftCard(View itemView) {
        super(itemView);
        discountItemView = itemView.findViewById(R.id.discount_item);
    }

    /**
     * `posiontStr` is "shopIndex,discountIndex"; for example "1,0" selects
     * `shops.get(1).getDiscountList().get(0)`. Non-numeric parts throw `NumberFormatException`,
     * and indexes out of range throw from `get`.
     */
    public void bind(List<ShopInfo> shops, String posiontStr, OrderConfirmAdapter.OrderConfirmCallback callback) {
        String[] posiotnTmp = posiontStr.split(",");
        // With fewer than two parts the method returns early, and the row keeps whatever it showed
        // from its last bind.
        if (posiotnTmp.length < 2) {
            return;
        }
        int shopIndex = Integer.parseInt(posiotnTmp[0]);
        int discountIndex = Integer.parseInt(posiotnTmp[1]);
        ShopDiscount shopDiscount = shops.get(shopIndex).getDiscountList().get(discountIndex);

        discountItemView.setData(shopDiscount);
        // The row is not tappable when there are no unavailable options and at most one available
        // option. For example, options of size 1 with unOptions empty gives nothing to choose.
        if (CollectionUtil.isEmpty(shopDiscount.getUnOptionList()) && (CollectionUtil.isEmpty(shopDiscount.getOptionList()) || shopDiscount.getOptionList().size() <= 1)) {
            discountItemView.setClickable(false);
        } else {
            discountItemView.setClickable(true);
            discountItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GiftCardDialogFragment giftCardDialogFragment = new GiftCardDialogFragment();
                    Bundle bundle = new Bundle();
                    // The dialog reads the discount and the shop index from these argument keys,
                    // so the names must match what `GiftCardDialogFragment` expects.
                    bundle.putSerializable("discount_item", shopDiscount);
                    bundle.putInt("shop_index", shopIndex);
                    giftCardDialogFragment.setArguments(bundle);
                    BaseDialogFragment.showFragment(giftCardDialogFragment, view.getContext());
                }
            });
        }
    }
}
