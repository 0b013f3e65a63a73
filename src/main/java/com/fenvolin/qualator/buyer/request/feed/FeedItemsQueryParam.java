package com.fenvolin.qualator.buyer.request.feed;

import java.io.Serializable;

/**
 * A page of a shop's feed items; the two offsets continue the two merged sources.
 */
public class FeedItemsQueryParam implements Serializable {
    public String page;
    public String limit;
    public String fxOffset;
    public String wdOffset;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getFxOffset() {
        return fxOffset;
    }

    public void setFxOffset(String fxOffset) {
        this.fxOffset = fxOffset;
    }

    public String getWdOffset() {
        return wdOffset;
    }

    public void setWdOffset(String wdOffset) {
        this.wdOffset = wdOffset;
    }
}
