package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SubCommentsRequest implements Serializable {
    public long commentId;
    public String feedAuthorId;
    public int page;
    public int limit;

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
