/*
 * Renders a list of order items by inflating one send-item row per ItemOrderModel into
 * full_giving_item_ll, filling each row's image, name, SKU title, prices and quantity. Every bind
 * rebuilds all rows from the given list.
 */
package com.jalnelix.transaction.order.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.PriceFormatter;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;

import java.util.List;

public class ViewHolderFullGivingView extends RecyclerView.ViewHolder {

    public LinearLayout container;

    public ViewHolderFullGivingView(View itemView) {
        super(itemView);
        container = (LinearLayout) (itemView.findViewById(R.id.full_giving_item_ll));
    }

    public void bind(List<ItemOrderModel> fullGivingItemList) {

        // Clearing first stops a recycled holder from stacking rows from an earlier bind; an empty
        // list leaves the container empty.
        container.removeAllViews();
        for (int k = 0; k < fullGivingItemList.size(); k++) {
            // Inflated with attachToRoot false, so the container's layout params apply but the row
            // is attached only by the addView below.
            View item = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.lib_transaction_send_item_view, container, false);
            WDImageView commodityLogo = item.findViewById(R.id.commodity_logo);
            TextView commodityNameTv = item.findViewById(R.id.commodity_name_tv);
            TextView skuNameTv = item.findViewById(R.id.sku_name_tv);
            TextView priceTv = item.findViewById(R.id.price_tv);
            TextView originalcPriceTv = item.findViewById(R.id.original_price_tv);
            TextView commodityNumTv = item.findViewById(R.id.commodity_num_tv);

            ItemOrderModel itemModel = fullGivingItemList.get(k);
            commodityLogo.load(itemModel.getItemHeadImg());
            commodityNameTv.setText(itemModel.itemName);
            // A missing SKU title is hidden with INVISIBLE, which keeps its space, while a missing
            // original price below is collapsed with GONE.
            if (!TextUtils.isEmpty(itemModel.itemSkuTitle)) {
                skuNameTv.setVisibility(View.VISIBLE);
                skuNameTv.setText(itemModel.itemSkuTitle);
            } else {
                skuNameTv.setVisibility(View.INVISIBLE);
            }
            // Prices go through PriceFormatter with a ¥ prefix, and the quantity shows as ×N, so
            // quantity 2 gives ×2.
            priceTv.setText("¥" + PriceFormatter.formatPrice(itemModel.price));
            if (!TextUtils.isEmpty(itemModel.oriPrice)) {
                originalcPriceTv.setVisibility(View.VISIBLE);
                originalcPriceTv.setText("¥" + PriceFormatter.formatPrice(itemModel.oriPrice));
            } else {
                originalcPriceTv.setVisibility(View.GONE);
            }
            commodityNumTv.setText("×" + itemModel.quantity);
            container.addView(item);
        }
    }

}
