/*
 * Lists shops as single-choice rows, each showing the shop name, an overseas supply address when
 * there is one, and a checkbox driven by the item's isShopSel flag. Checking a row clears the
 * first other selected shop, marks this one and records its position. It then redraws the whole
 * list so every checkbox matches the flags again. The items list is shared with the caller, and
 * its flags are changed in place.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.cart.model.ShopItemModel2;

import java.util.List;

@Deprecated
public class CartMultiOrderDialogAdapter extends RecyclerView.Adapter {

    private static final int ITEM_VIEW_TYPE = 1;

    private Context            context;
    private List<ShopItemModel2> items;
    /**
     * Starts at 0 whatever the isShopSel flags say, and changes only when a checkbox is checked.
     */
    private int selectedPosition = 0;

    public CartMultiOrderDialogAdapter(Context context, List<ShopItemModel2> items) {
        this.context = context;
        this.items = items;
    }

    // ==================================================================
    // ViewHolder
    // ==================================================================
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatCheckBox orderChk;
        public TextView shopName;
        public TextView shopInfo;
        public FrameLayout chkLayout;

        public ViewHolder(final View itemView) {
            super(itemView);

            chkLayout = itemView.findViewById(R.id.chk_layout);
            orderChk  = itemView.findViewById(R.id.order_chk);
            shopName  = itemView.findViewById(R.id.order_title);
            shopInfo  = itemView.findViewById(R.id.order_info);

        }
    }

    private void bindExpandableItemRecyclerViewHolder(final ViewHolder holder, final int position) {
        final ShopItemModel2 item = items.get(position);

        holder.shopName.setText(item.shopName);

        StringBuilder infoBuilder = new StringBuilder();
        // The address appears only for overseas suppliers (flag 1) with a non-empty address,
        // followed by two spaces. Otherwise the info line is empty.
        if(item.isOverseasSupplier == 1 && !TextUtils.isEmpty(item.overseasSupplyAddr)) {
            infoBuilder.append(item.overseasSupplyAddr).append("  ");
        }

        holder.shopInfo.setText(infoBuilder.toString());

        if (item.isShopSel) {
            holder.orderChk.setChecked(true);
        }
        else {
            holder.orderChk.setChecked(false);
        }

        // Taps on the surrounding area are forwarded to the checkbox, so the whole cell toggles
        // it.
        holder.chkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.orderChk.performClick();
            }
        });
        holder.orderChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this listener runs, the checkbox has already toggled, so isChecked
                // gives the new state.
                if (holder.orderChk.isChecked()) {
                    // Only the first selected shop is cleared. This keeps a single selection as
                    // long as at most one flag was set before.
                    for(ShopItemModel2 shopItem : items) {
                        if (shopItem.isShopSel) {
                            shopItem.isShopSel = false;
                            break;
                        }
                    }
                    setSelectedPosition(position);
                    item.isShopSel = true;
                }
                // Also runs on uncheck. Because the item's flag stays true, the rebind checks the
                // box again, so tapping a chosen shop does not clear it.
                notifyDataSetChanged();
            }
        });

    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_transaction_cart_mutil_order_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        bindExpandableItemRecyclerViewHolder((ViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
