/*
 * Contributes one fixed recommendation title row to a vlayout DelegateAdapter, laid out alone by
 * SingleLayoutHelper. The holder is an empty anonymous subclass because RecyclerView.ViewHolder is
 * abstract, and binding does nothing since the inflated layout takes no data.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.wdb.goods.R;

public class RecommendTitleAdapter
        extends DelegateAdapter.Adapter {

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wdb_goods_module_recommend_title, parent, false)) {
        };
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

}
