package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/** The goods card of a recommend list under the name the shop lists use (a StaggeredRecommendViewHolder). */
public class RecommendViewHolder extends StaggeredRecommendViewHolder {
    public RecommendViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }
}
