/*
 * Holds the ExpireGoodsItemView found by expire_item in the row layout. The holder has no bind
 * method, so the adapter fills that view itself.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.ExpireGoodsItemView;

public class ViewHolderExpireItem extends RecyclerView.ViewHolder {

    public ExpireGoodsItemView expireItem;

    public ViewHolderExpireItem(View itemView) {
        super(itemView);
        expireItem = itemView.findViewById(R.id.expire_item);
    }
}
