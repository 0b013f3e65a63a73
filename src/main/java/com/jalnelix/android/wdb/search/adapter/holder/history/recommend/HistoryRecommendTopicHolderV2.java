package com.jalnelix.android.wdb.search.adapter.holder.history.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A recommended topic in the topic tab of the history page (the tabbed version).
 */
public class HistoryRecommendTopicHolderV2 extends HistoryRecommendTopicHolder {

    public HistoryRecommendTopicHolderV2(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }
}
