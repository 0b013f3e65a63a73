package com.jalnelix.android.wdb.business.ui.biz.recommend;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;

/** The recommend list shown on top of a page: a page of recommended goods like any other. */
public class TopRecommendResp extends RecommendResp {
}
