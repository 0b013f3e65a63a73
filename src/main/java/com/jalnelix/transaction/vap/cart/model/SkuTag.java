package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * A tag shown on a sku (text or logo).
 */
public class SkuTag implements Serializable {
    public String tagName;
    public String tagIcon;
    public int tagType;
    public int showType;
}
