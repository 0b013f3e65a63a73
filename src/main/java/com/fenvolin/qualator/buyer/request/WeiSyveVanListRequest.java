/*
 * Serializable list request for a user's group, paged by page and limit through setters that only
 * assign them. It can also carry topShopId and a rec flag.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class WeiSyveVanListRequest implements Serializable{

    public  String userId;
    public String groupId;
    public int page;
    public int limit;
    /**
     * 类型为置顶相关时 会传该参数
     */
    public String topShopId;
    /** Whether the page comes with recommended shops. */
    public boolean rec;

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
