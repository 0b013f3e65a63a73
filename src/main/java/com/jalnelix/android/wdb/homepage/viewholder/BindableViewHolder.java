package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * A list holder that binds one item of data to its views.
 */
public abstract class BindableViewHolder<T> extends BaseViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(int position, View convertView, ViewGroup parent, T data);
}
