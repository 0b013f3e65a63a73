package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TagCPCItemsBean implements Serializable {
    public String tagName;
    public List<CPCItemBean> itemList;

    public static class CPCItemBean implements Serializable {
        public String itemId;
        public String sellerId;
        public String adsk;
        public String spoor;
        public String itemMainPic;
        public String itemName;
        public String priceDesc;
    }
}
