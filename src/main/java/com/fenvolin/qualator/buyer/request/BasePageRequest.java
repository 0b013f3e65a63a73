package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * A page of a list: which page (from 1) and how many items on it.
 */
public class BasePageRequest implements Serializable {
    public int page;
    public int limit;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
