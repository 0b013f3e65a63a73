package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A live show of a shop in the results.
 */
public class LiveInfoDo implements Serializable {
    public String id;
    public String groupid;
    public String liveTitle;
    public String liveImg;
    public String liveUrl;
    public String shopLogo;
    public String valuePoint;

    public String getId() {
        return id;
    }

    public String getGroupid() {
        return groupid;
    }
}
