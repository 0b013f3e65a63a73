package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The card of a doll ("wa") named by the keyword: its picture, attributes, shop and the page it
 * opens.
 */
public class WaInfoView implements Serializable {
    public int viewType;
    public String title;
    public WaDetailInfo waDetailInfo;

    public static class WaDetailInfo implements Serializable {
        public String name;
        public String pic;
        public List<FeatureTag> tagList;
        public String shopName;
        public String shopId;
        public String guide;
        public String enjoyText;
        public int type;
        public String jumpUrl;
        public WaAttributes waAttributes;
    }

    public static class WaAttributes implements Serializable {
        public String type;
        public String size;
        public String attribute;
    }
}
