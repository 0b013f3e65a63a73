package com.jalnelix.android.wdb.homepage.util;

import android.view.View;

import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

/**
 * One kind of home feed card: its layout, its view holder, how its JSON is parsed and which
 * tracking parameters it reports. HomeCardManager maps front types to these by class name.
 */
public abstract class CardDataModel<T extends HomeBaseFeedBean> implements HomeCardBinder {

    /**
     * The card's layout. Cards give either this or getLayoutRes().
     */
    public int getLayoutId() {
        return getLayoutRes();
    }

    public int getLayoutRes() {
        return 0;
    }

    public abstract CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData);

    /**
     * Parses one feed item of this card's type; null when the JSON does not fit.
     */
    public abstract HomeBaseFeedBean parseFeed(String feedJson);

    @SuppressWarnings("unchecked")
    public T parseItem(String feedJson) {
        try {
            return (T) parseFeed(feedJson);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public HomeBaseFeedBean parseCardData(String feedJson) {
        return parseItem(feedJson);
    }

    /**
     * Tracking parameters of one card; none unless the card adds its own.
     */
    public NullMap<String, String> buildParams(HomeBaseFeedBean feedBean) {
        return new NullMap<>();
    }

    /**
     * Name of the card in tracking events. Cards give either this or getCardName().
     */
    public String getCardType() {
        return getCardName();
    }

    public String getCardName() {
        return getClass().getSimpleName();
    }
}
