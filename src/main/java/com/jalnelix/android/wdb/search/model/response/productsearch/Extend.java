package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * Extra line of a shop card (such as "2 new items"), its text colour and the kind of line, for tracking.
 */
public class Extend implements Serializable {
    public String showInfo;
    public String color;
    public String showType;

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

    public String getShowType() {
        return showType;
    }
}
