package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * Base of the row holders of the search lists that bind their own data (feeds, users, topics,
 * shop cards) rather than the filter state BaseSearchHolder carries.
 */
public class SearchItemBaseHolder extends BaseViewHolder {

    public SearchItemBaseHolder(View itemView) {
        super(itemView);
    }
}
