package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * One page of the buyer's orders of one status. The type values match the order center tabs.
 */
public class BuyerOrderRequest implements Serializable {
    public static final int ALL = 0;
    public static final int UNPAID = 1;
    public static final int UNDELIVERED = 2;
    public static final int UNACCEPTED = 3;
    public static final int UNCOMMENT = 4;

    private int type;
    private String from;
    private int page_no;
    private int page_size;
    private String statusOrderId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getPage_no() {
        return page_no;
    }

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public String getStatusOrderId() {
        return statusOrderId;
    }

    public void setStatusOrderId(String statusOrderId) {
        this.statusOrderId = statusOrderId;
    }
}
