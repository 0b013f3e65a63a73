package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * Extra line of a shop card (such as "2 new items") and its text colour.
 */
public class Extend implements Serializable {
    public String showInfo;
    public String color;

    public String getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(String showInfo) {
        this.showInfo = showInfo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
