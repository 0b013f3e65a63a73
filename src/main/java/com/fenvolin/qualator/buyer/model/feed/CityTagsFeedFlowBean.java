/*
 * Feed card with key-value category tags nested under feed.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class CityTagsFeedFlowBean extends BaseFeedBean {
    public CityTag feed;
    public int dataType;
    public String keyId;
    /**
     * Starts at -1 until a position is assigned.
     */
    public int positionInList = -1;

    public static class CityTag {
        public List<CityWideTags> categories;
    }

    public static class CityWideTags {
        public String key;
        public String value;
    }
}
