package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A shop related to the keyword, shown as a card with follow button.
 */
public class RelateShopDO implements Serializable {
    public String shopId;
    public String userId;
    public String shopName;
    public String shopLogo;
    public long fansCount;
    public String fansCountInfo;
    public boolean isFollowed;
    public Extend extend;
    public List<FeatureTag> tagList;
}
