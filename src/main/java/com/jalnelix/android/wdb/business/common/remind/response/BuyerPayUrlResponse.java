package com.jalnelix.android.wdb.business.common.remind.response;

import java.io.Serializable;

/** The cashier of an order: on SUCCESS its url opens the app's cashier. */
public class BuyerPayUrlResponse implements Serializable {
    public static final int SUCCESS = 1;

    public int operation_type;
    public String cashier_url;

    public int getOperation_type() {
        return operation_type;
    }

    public String getCashier_url() {
        return cashier_url;
    }
}
