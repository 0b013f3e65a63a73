package com.jalnelix.android.wdb.shop.model;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

import java.io.Serializable;

/** The "guess you like" header card (cardType 9) of a shop list, showing a title picture. */
public class GuessYouLikeHeadBean extends RecommendItemModel implements Serializable {
    public String picUrl;
}
