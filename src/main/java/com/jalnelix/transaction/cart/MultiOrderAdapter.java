/*
 * Lists shops with one checkbox each, where each shop's choice is stored in its model's isShopSel
 * flag. Checking a box clears the first other shop found selected, marks this one and records its
 * position. It then rebinds the whole list so every checkbox follows its model. Callers read the
 * chosen row through getSelectedPosition.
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
public class MultiOrderAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 1;
    private Context context;
    private List<ShopItemModel2> shopItems;
    /**
     * Starts at 0 and changes only when a box is checked, so it does not reflect isShopSel values
     * that arrive with the data.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders.
        bindHolder((MultiOrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MultiOrderAdapter(Context context, List<ShopItemModel2> shopItems) {
        this.context = context;
        this.shopItems = shopItems;
    }

    public MultiOrderViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_mutil_order_item, parent, false);
        return new MultiOrderViewHolder(v);
    }

    public void bindHolder(final MultiOrderViewHolder holder, final int position) {
        final ShopItemModel2 shopItem = shopItems.get(position);
        // Every view is set from the model on each bind, so recycled holders carry no text or
        // check state over.
        holder.titleView.setText(shopItem.shopName);
        StringBuilder infoMsg = new StringBuilder();
        //海外仓标签
        if (shopItem.isOverseasSupplier == 1) {
            // The info line holds the overseas supply address plus two spaces only when the flag
            // is 1 and the address is non-empty; otherwise it is set to empty text.
            if (!TextUtils.isEmpty(shopItem.overseasSupplyAddr)) {
                infoMsg.append(shopItem.overseasSupplyAddr);
                infoMsg.append("  ");
            }
        }
        holder.infoView.setText(infoMsg.toString());
        //check选中
        if (shopItem.isShopSel) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and runs its click listener, so a tap on the
                // surrounding area behaves like a tap on the box.
                holder.checkBox.performClick();
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the toggled state when this listener runs.
                if (holder.checkBox.isChecked()) {
                    //删除其他选中
                    for (ShopItemModel2 shopItemModel2 : shopItems) {
                        // The loop stops after the first selected model, relying on at most one
                        // being selected.
                        if (shopItemModel2.isShopSel) {
                            shopItemModel2.isShopSel = false;
                            break;
                        }
                    }
                    setSelectedPosition(position);
                    shopItem.isShopSel = true;

                }
                // Also runs after an uncheck; the model still says selected, so the rebind checks
                // the box again and the selected shop cannot be deselected by tapping it.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return shopItems == null ? 0 : shopItems.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public static class MultiOrderViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout checkLayout;
        public AppCompatCheckBox checkBox;
        public TextView titleView;
        public TextView infoView;

        public MultiOrderViewHolder(View itemView) {
            super(itemView);
            checkLayout = itemView.findViewById(R.id.chk_layout);
            checkBox = itemView.findViewById(R.id.order_chk);
            titleView = itemView.findViewById(R.id.order_title);
            infoView = itemView.findViewById(R.id.order_info);
        }

    }

}
