package com.jalnelix.android.wdb.my.thor.request;

import java.io.Serializable;

/** A page of the collected products; page counts from 1, sort 1 is newest first. */
public class GetFavProductRequest implements Serializable {
    private int page;
    private int limit;
    private int sort;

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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
