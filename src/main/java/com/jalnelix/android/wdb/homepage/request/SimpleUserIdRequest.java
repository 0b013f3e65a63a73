package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SimpleUserIdRequest implements Serializable {
    public String userId;
    public int limit;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
