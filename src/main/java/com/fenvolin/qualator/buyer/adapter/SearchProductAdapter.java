package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;

import com.fenvolin.qualator.buyer.adapter.search.ProductListAdapter;
import com.fenvolin.qualator.buyer.fragment.search.SearchProductResultFragment;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.tracking.ExposureTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of the older search results (a row each, as in the search in a shop), with the filter,
 * tags and features they were found for, so that the page can tell whether they still fit.
 */
public class SearchProductAdapter extends ProductListAdapter {

    private List<String> tags;
    private final List<String> features = new ArrayList<>();

    public SearchProductAdapter(Context context, ExposureTracker.Session session,
                                SearchProductResultFragment fragment) {
        super(context);
    }

    public void setFilterInfo(SearchFilterInfo filterInfo) {
        setKeyword(filterInfo != null ? filterInfo.keyword : null);
    }

    public List<String> getTags() {
        return tags;
    }

    /** A copy: the page clears its own list when its view goes. */
    public void setTags(List<String> tags) {
        this.tags = tags != null ? new ArrayList<>(tags) : null;
    }

    public void clearFeatures() {
        features.clear();
    }

    public void setFeatures(List<String> features) {
        this.features.addAll(features);
    }
}
