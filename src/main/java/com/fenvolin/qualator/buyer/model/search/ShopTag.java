package com.fenvolin.qualator.buyer.model.search;

import java.io.Serializable;

/**
 * A tag shown on a shop of the city-wide search.
 */
public class ShopTag implements Serializable {
    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
