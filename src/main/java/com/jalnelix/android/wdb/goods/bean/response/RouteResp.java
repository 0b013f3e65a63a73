package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

/**
 * Answer of order routing: what to do instead of the item asked for (2 open recommendItemId, 3 open targetUrl).
 */
public class RouteResp implements Serializable {
    public int recommendType;
    public String recommendItemId;
    public String targetUrl;
}
