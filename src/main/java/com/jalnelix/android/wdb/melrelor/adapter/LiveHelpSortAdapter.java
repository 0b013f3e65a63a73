/*
 * Shows a ranking list in one row layout. Every item is a HelpSortItem, bound through
 * LiveHelpSortViewHolder with its adapter position. The view type is ignored when holders are
 * built.
 */
package com.jalnelix.android.wdb.melrelor.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortItem;
import com.jalnelix.android.wdb.melrelor.viewholder.LiveHelpSortViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * @Description: 排行榜adapter.
 */

public class LiveHelpSortAdapter extends BaseQuickAdapter {
    private RecyclerView recyclerView;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // Any other item type throws ClassCastException here.
        HelpSortItem helpSortItem = (HelpSortItem) o;
        bindItem(baseViewHolder, helpSortItem, i);
    }

    protected void bindItem(BaseViewHolder holder, HelpSortItem item, int position) {
        if (holder instanceof LiveHelpSortViewHolder) {
            ((LiveHelpSortViewHolder) holder).bind(item, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        // Every view type value gets this same layout and holder.
        return new LiveHelpSortViewHolder(getItemView(R.layout.wdb_live_helpsort_item, viewGroup));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
