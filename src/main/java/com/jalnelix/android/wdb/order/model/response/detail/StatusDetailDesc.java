package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The state heading of an order's detail: icon, title and the line under it.
 */
public class StatusDetailDesc implements Serializable {
    public String iconUrl;
    public String title;
    public String desc;
}
