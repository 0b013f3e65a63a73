package com.fenvolin.qualator.buyer.model.search;

import java.io.Serializable;

/**
 * A shop search: the words searched and the page, sent as text.
 */
public class ShopSearchParam implements Serializable {
    private String keyword;
    private String page;
    private String limit;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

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
}
