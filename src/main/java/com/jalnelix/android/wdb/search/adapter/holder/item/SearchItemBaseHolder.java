package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.view.View;

/**
 * Base of the row holders of the search lists that bind their own data (feeds, users, topics,
 * shop cards); the filter state and tracking helpers come from BaseSearchHolder.
 */
public class SearchItemBaseHolder extends BaseSearchHolder {

    public SearchItemBaseHolder(View itemView) {
        super(itemView);
    }
}
