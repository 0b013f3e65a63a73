/*
 * Renders one order-confirmation row for free gifts: an optional link line that opens a
 * gift-details dialog, then one inflated product card per gift item. `bind` reuses the holder, so
 * it resets both parts on every call. It hides the link when there is no description and hides the
 * list when there are no items. The stored adapter is not read anywhere in this class.
 */
package com.jalnelix.transaction.order.holder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.dialog.PresentDialogFragment;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.util.PriceFormatter;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.PresentArea;

import java.util.List;

/**
 * 赠品
 */
public class ViewHolderFullSendingView extends RecyclerView.ViewHolder {
    public TextView presentNumText;
    public LinearLayout itemsLayout;
    private OrderConfirmAdapter adapter;

    public ViewHolderFullSendingView(View itemView, OrderConfirmAdapter adapter) {
        super(itemView);
        itemsLayout = itemView.findViewById(R.id.full_sending_item_ll);
        presentNumText = itemView.findViewById(R.id.present_num_tv);
        this.adapter = adapter;
    }

    /**
     * The link line shows only when `presentArea` is non-null and has a non-empty `linkDesc`;
     * otherwise it collapses to GONE and takes no space. The gift list is handled separately, so
     * either part can be shown without the other.
     */
    public void bind(List<ItemOrderModel> presentItemOrderModels, PresentArea presentArea, String shopId) {
        if (presentArea != null && !TextUtils.isEmpty(presentArea.linkDesc)) {
            presentNumText.setVisibility(View.VISIBLE);
            presentNumText.setText(presentArea.linkDesc);
            // The listener captures this call's `presentArea` and `shopId`, so the dialog always
            // opens with the data from the latest bind.
            presentNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PresentDialogFragment presentDialgFragment = new PresentDialogFragment();
                    presentDialgFragment.setData(presentArea, shopId);
                    PresentDialogFragment.showDialog(presentDialgFragment, view.getContext());
                }
            });
        } else {
            presentNumText.setVisibility(View.GONE);
        }

        // RecyclerView rebinds the same holder for other positions, so old cards are cleared
        // first; without this each rebind would append duplicates.
        itemsLayout.removeAllViews();
        if (presentItemOrderModels != null && presentItemOrderModels.size() > 0) {
            itemsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < presentItemOrderModels.size(); i++) {
                View view = LayoutInflater.from(itemsLayout.getContext())
                        .inflate(R.layout.lib_transaction_send_item_view, itemsLayout, false);

                WDImageView commodityLogo = view.findViewById(R.id.commodity_logo);
                TextView commodityName = view.findViewById(R.id.commodity_name_tv);
                TextView skuName = view.findViewById(R.id.sku_name_tv);

                TextView price = view.findViewById(R.id.price_tv);
                TextView originalPrice = view.findViewById(R.id.original_price_tv);
                TextView commodityNum = view.findViewById(R.id.commodity_num_tv);

                ItemOrderModel itemOrderModel = presentItemOrderModels.get(i);

                commodityLogo.load(itemOrderModel.getItemHeadImg());
                commodityName.setText(itemOrderModel.itemName);
                if (!TextUtils.isEmpty(itemOrderModel.itemSkuTitle)) {
                    skuName.setVisibility(View.VISIBLE);
                    skuName.setText(itemOrderModel.itemSkuTitle);
                } else {
                    // INVISIBLE rather than GONE keeps the SKU line's height, so cards with and
                    // without a SKU title line up.
                    skuName.setVisibility(View.INVISIBLE);
                }
                price.setText("¥" + PriceFormatter.format(itemOrderModel.price));
                originalPrice.setText("¥" + PriceFormatter.format(itemOrderModel.oriPrice));
                // `setFlags` replaces the paint's whole flag set, so only strike-through and
                // anti-aliasing stay on the original price.
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                commodityNum.setText("×" + itemOrderModel.quantity);

                itemsLayout.addView(view);
            }
        } else {
            // A null or empty list collapses the whole gift area.
            itemsLayout.setVisibility(View.GONE);
        }
    }
}
