package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;

/**
 * One entry of the function grid of the My page, as the exhibit space renders it.
 */
public class MineFunctionBean implements Serializable {
    public RenderData renderDataJson;

    public static class RenderData implements Serializable {
        /** Names special entries: openShop, imSeller, microScore. */
        public String identifier;
        public String name;
        public String desc;
        public String iconUrl;
        public String contentUrl;
        /** Where the chat entry goes when the shop app is installed. */
        public String shopAppUrl;
    }
}
