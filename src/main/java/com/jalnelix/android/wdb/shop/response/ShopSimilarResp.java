package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.ArrayList;

/** Shops similar to a given one. */
public class ShopSimilarResp implements Serializable {
    public ArrayList<ShopSimilarBean> shopList;

    public ArrayList<ShopSimilarBean> getShopList() {
        return shopList;
    }

    public void setShopList(ArrayList<ShopSimilarBean> shopList) {
        this.shopList = shopList;
    }

    /** One similar shop card. */
    public static class ShopSimilarBean implements Serializable {
        public String shopId;
        public String userId;
        public String shopName;
        public String shopLogo;
        public String shopTag;
        public String userTalent;
        public Integer gradeType;
        public Integer gradeCount;
        public int shopFansCount;
        public String repurRate;
        public String adsk;
        public String spoor;
        public boolean focused;
    }

}
