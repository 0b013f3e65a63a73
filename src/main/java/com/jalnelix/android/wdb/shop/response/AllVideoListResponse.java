package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** One page of the shop's videos. */
public class AllVideoListResponse implements Serializable {
    public List<ShopVideo> shopVideoList;
    public boolean hasMore;

    public List<ShopVideo> getShopVideoList() {
        return shopVideoList;
    }

    public void setShopVideoList(List<ShopVideo> shopVideoList) {
        this.shopVideoList = shopVideoList;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** One video of the shop. */
    public static class ShopVideo implements Serializable {
        public String feedId;
        public String userId;
        public String videoName;
        public String videoUrl;
        public String coverUrl;
        public long videoViewCount;
    }

}
