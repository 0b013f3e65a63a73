package com.jalnelix.transaction.cart.model;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

/**
 * The red envelope card put first among the cart's recommendations (view type 402).
 */
public class RedEnvelopeDO extends RecommendItemModel {
}
