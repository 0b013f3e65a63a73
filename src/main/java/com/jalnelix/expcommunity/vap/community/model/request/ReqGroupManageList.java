package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * One page of the join applications of the groups the viewer manages.
 */
public class ReqGroupManageList implements Serializable {
    private int page;
    private int pageSize;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
