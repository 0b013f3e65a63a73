package com.jalnelix.android.wdb.search.adapter.holder;

import android.view.View;

import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;

/**
 * The fixed title row (type 999) put before the recommended feeds; its text is in its layout.
 */
public class CommonTitleHolder extends SearchItemBaseHolder {

    public CommonTitleHolder(View itemView) {
        super(itemView);
    }
}
