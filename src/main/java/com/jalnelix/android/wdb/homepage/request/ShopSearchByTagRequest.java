package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShopSearchByTagRequest implements Serializable {
    public String tagName;
    public String tagId;
    public String topShopId;
    public String city;
    public int cityWide;
    public int limit;
    public int page;
}
