/*
 * Paged search request for one shop, narrowed by categoryId, with two separate offsets, fxOffset
 * and wdOffset, beside page and limit.
 */
package com.fenvolin.qualator.buyer.request;

public class WeiShopDetailFilterSearchRequest extends BaseVapRequest {

    public String shopId;
    public String categoryId;
    public int fxOffset;
    public int wdOffset;
    /**
     * Defaults to 10 items per request; page and both offsets start at 0.
     */
    public int limit = 10;
    public int page;

    public void setPage(int page) {
        this.page = page;
    }

    public void setWdOffset(int wdOffset) {
        this.wdOffset = wdOffset;
    }


    public void setLimit(int limit) {
        this.limit = limit;
    }


    /**
     * The setter is spelled with a lower-case f, but it sets the same field that getFxOffset
     * reads.
     */
    public void setfxOffset(int fxOffset) {
        this.fxOffset = fxOffset;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getPage() {
        return page;
    }

    public int getFxOffset() {
        return fxOffset;
    }

    public int getLimit() {
        return limit;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getShopId() {
        return shopId;
    }

    public int getWdOffset() {
        return wdOffset;
    }
}
