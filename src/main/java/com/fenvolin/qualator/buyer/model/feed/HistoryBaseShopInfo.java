/*
 * Frequently visited shop entry with base shop identity and images, a special-collect flag and a
 * tag.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 经常访问的店铺
 */

public class HistoryBaseShopInfo {
    public MyFrequentlyShopBean baseShop;
    public boolean specialCollect;
    /**
     * The JSON "tag" value lands in dynamicNum; FollowOfthenShopsBean sorts shops with a non-empty
     * value first.
     */
    @JSONField(name = "tag")
    public String dynamicNum;

    public static class MyFrequentlyShopBean {
        public String shopId;
        public String sellerId;
        public String userId;
        public String shopName;
        public String shopLogo;
        public String shopBgImgUrl;
    }
}
