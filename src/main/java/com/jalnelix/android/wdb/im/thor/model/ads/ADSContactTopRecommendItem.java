package com.jalnelix.android.wdb.im.thor.model.ads;

/**
 * 联系人页顶部推荐的一个商品：所属店铺、广告与推荐追踪参数，以及展示方式
 */
public class ADSContactTopRecommendItem {
    /** 推荐簇名 */
    public String type;
    public String itemId;
    public String shopId;
    public String adsk;
    public String spoor;
    public String source;
    public int viewType;
    public int isPointPrice;
    public int businessId;
}
