/*
 * A record of a product collect action, with COLLECT or UN_COLLECT for status and FINISH or
 * UN_FINISH for finish. copyFromOthers copies product, user, request, finish and time from another
 * record but keeps this record's status.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import com.fenvolin.qualator.buyer.model.CollectBaseBean;

/**
 *
 * 收藏上报实体类
 */
public class CollectCommodityRecordBean extends CollectBaseBean {

    public static final int COLLECT = 1;
    public static final int UN_COLLECT = 0;
    public static final int FINISH = 1;
    public static final int UN_FINISH = 0;
    public String productId;
    public String userId;
    public String reqId;
    public int status;
    public int finish;
    public long systemTime;

    public CollectCommodityRecordBean() {
    }

    /**
     * A null bean throws NullPointerException on the first field read.
     */
    public void copyFromOthers(CollectCommodityRecordBean bean) {
        this.productId = bean.productId;
        this.userId = bean.userId;
        this.reqId = bean.reqId;
        this.finish = bean.finish;
        this.systemTime = bean.systemTime;
    }
}
