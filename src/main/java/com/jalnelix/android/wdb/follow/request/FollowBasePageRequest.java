package com.jalnelix.android.wdb.follow.request;

import java.io.Serializable;

/**
 * A paged request: the page (from 1) and how many rows a page holds.
 */
public class FollowBasePageRequest implements Serializable {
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
