/*
 * Shows order items as read-only list rows. setItems replaces the adapter's own copy of the list
 * and notifies the view. getView reuses a recycled row through the ViewHolder stored in its tag,
 * or inflates order_detail_item and injects a new holder. It then fills the name, price and
 * quantity from the OrderItem at that position.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.OrderItem;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class OrderDetailItemsAdapter extends BaseAdapter {

    private ArrayList<OrderItem> items = new ArrayList<OrderItem>();
    
    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list, and
     * null just leaves the list empty.
     */
    public void setItems(ArrayList<OrderItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself as disabled, so rows are not selectable or clickable.
        return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDetailItemsAdapter$ViewHolder holder = null;
        if (convertView == null) {
            convertView = AppUtil.getInflater().inflate(R.layout.order_detail_item, parent, false);
            holder = new OrderDetailItemsAdapter$ViewHolder();
            convertView.setTag(holder);
            ButterKnife.inject(holder, convertView);
        } else {
            holder = (OrderDetailItemsAdapter$ViewHolder) convertView.getTag();
        }
        OrderItem item = items.get(position);
        holder.textName.setText(item.getName());
        holder.textPrice.setText(item.getPrice());
        // A quantity of zero or less shows a dash, so 3 shows "3" and 0 shows "-".
        if (item.getQuantity() > 0) {
            holder.textQuantity.setText(String.valueOf(item.getQuantity()));
        } else {
            holder.textQuantity.setText("-");
        }
        return convertView;
    }
}
