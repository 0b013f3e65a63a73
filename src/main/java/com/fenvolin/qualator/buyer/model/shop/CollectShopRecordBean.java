/*
 * Records one shop-collect state, with status codes kept as int constants and copyFromOthers to
 * take over another record's values.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.fenvolin.qualator.buyer.model.CollectBaseBean;

/**
 * 拉取店铺商品更新的返回信息
 */
public class CollectShopRecordBean extends CollectBaseBean {
    public static final int FINISH = 1;
    public static final int UN_FINISH = 0;
    /**
     * COLLECT and UN_COLLECT_GOOD_SHOP both equal 1, so a value of 1 alone does not say which set
     * of codes it belongs to.
     */
    public static final int COLLECT = 1;
    public static final int UN_COLLECT = 0;

    public static final int UN_COLLECT_GOOD_SHOP = 1;// 阅读推荐未收藏
    public static final int UN_COLLECT_LIKE = 2;// 为你推荐未收藏
    public static final int UN_COLLECT_SPU = 3;// 上新上品未收藏

    public String appId;
    public String reqId;
    public int finish;
    public String shopId;
    public String userId;
    public int status;
    public long systemTime;

    /**
     * Copies only shopId, userId, reqId, finish and systemTime; appId, status and every inherited
     * field keep their current values.
     */
    public void copyFromOthers(CollectShopRecordBean others){
        this.shopId = others.shopId;
        this.userId = others.userId;
        this.reqId = others.reqId;
        this.finish = others.finish;
        this.systemTime = others.systemTime;
    }
}
