package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/** The v1 goods card of a recommend list under the name the message list uses (a StaggeredRecommendV1ViewHolder). */
public class RecommendV1ViewHolder extends StaggeredRecommendV1ViewHolder {
    public RecommendV1ViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(parent, inflater);
    }
}
