/*
 * Caches the name, price and quantity TextViews of one order-detail row; ButterKnife fills them
 * from the @InjectView ids.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

class OrderDetailItemsAdapter$ViewHolder
{

    @InjectView(R.id.text_name)
    TextView textName;
    @InjectView(R.id.text_price)
    TextView textPrice;
    @InjectView(R.id.text_quantity)
    TextView textQuantity;

    OrderDetailItemsAdapter$ViewHolder()
    {
    }
}
