/*
 * Binds a shop's discount-code row, finding the discount through a position pair encoded in the
 * item string. On tap it records a click event carrying the shop id, then passes the discount and
 * the shop index to the order callback.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.HashMap;
import java.util.List;

public class ViewHolderCouponCode extends RecyclerView.ViewHolder {

    public DiscountItemView discountView;

    public ViewHolderCouponCode(View itemView) {
        super(itemView);
        discountView = itemView.findViewById(R.id.discount_item);
    }

    public void bind(String item, final List<ShopInfo> shopInfoList, final OrderConfirmAdapter.OrderConfirmCallback callback) {
        // item holds "shopPos,discountPos", so "2,0" picks shop 2's first discount. With fewer
        // than two parts the row is left as it was, extra parts are ignored, and a non-numeric
        // part makes parseInt throw.
        String[] positions = item.split(",");
        if(positions.length < 2) {
            return;
        }
        final int shopPos = Integer.parseInt(positions[0]);
        final int discountPos = Integer.parseInt(positions[1]);
        final ShopInfo shopInfo = shopInfoList.get(shopPos);
        final ShopDiscount discount = (ShopDiscount) shopInfo.getDiscountList().get(discountPos);
        discountView.setDataCode(discount);
        discountView.setClickable(true);
        discountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("shop_id",shopInfo.getShopBase().getShopId());
                TransactionUtil.commitClickEvent("trade_salecode", params);
                callback.onDiscountSelected(discount,shopPos);
            }
        });
    }

}
