package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * Asks how many orders wait in each status (the order center's tab badges).
 */
public class GetOrderStatusCountRequest implements Serializable {
    public String from;
}
