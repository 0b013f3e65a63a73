package com.jalnelix.android.wdb.goods.model.Recommendation;

import java.io.Serializable;

/**
 * Common type of the recommended items of the goods pages (prime items and shop items), so that
 * one list can hold both.
 */
public class RecommendationBaseBean implements Serializable {
}
