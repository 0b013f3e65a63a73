package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShopUpdateModel implements Serializable {

    public static class ShopUpdateItem implements Serializable {
        public String content;
        public String imgUrl;
        public String prefix;
        public String suffix;
        public String targetUrl;
        public String shopId;
    }
}
