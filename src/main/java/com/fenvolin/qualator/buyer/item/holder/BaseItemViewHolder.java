package com.fenvolin.qualator.buyer.item.holder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * A list row that binds its own item: the adapter hands it the item with its position.
 */
public abstract class BaseItemViewHolder<T> extends BaseViewHolder {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(int position, View convertView, ViewGroup parent, T itemObj);
}
