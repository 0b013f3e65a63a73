package com.jalnelix.android.wdb.search.model.response.shop;

import java.io.Serializable;
import java.util.List;

/**
 * A recommended shop card with two of its goods.
 */
public class RecommendShop implements Serializable {
    public String shopId;
    public String shopName;
    public String shopLogo;
    public String shopTag;
    public String shopBackgroundPic;
    public String shopDetailPageUrl;
    public long fansCount;
    public boolean hasFollowed;
    public List<ItemListBean> itemList;

    public static class ItemListBean implements Serializable {
        public String itemId;
        public String itemMainPic;
        public long itemPrice;
    }
}
