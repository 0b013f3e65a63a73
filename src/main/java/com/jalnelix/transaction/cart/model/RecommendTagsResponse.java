package com.jalnelix.transaction.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the buyer is taken to like: an icon and up to a few keywords, shown in the cart's guide.
 */
public class RecommendTagsResponse implements Serializable {
    public String icon;
    public List<String> userPreferKeywords;
}
