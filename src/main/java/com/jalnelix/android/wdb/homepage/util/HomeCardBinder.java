package com.jalnelix.android.wdb.homepage.util;

import android.view.View;

import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

/**
 * What a list needs of a card type to show it: its layout and a holder for an inflated layout.
 */
public interface HomeCardBinder {
    int getLayoutId();

    CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData);
}
