package com.jalnelix.android.wdb.business.common.remind.request;

import java.io.Serializable;
import java.util.List;

/** Asks for the cashier of the given orders; use_installment "1" pays in instalments. */
public class BuyerPayUrlRequest implements Serializable {
    public List<String> order_ids;
    public String use_installment;

    public void setOrder_ids(List<String> order_ids) {
        this.order_ids = order_ids;
    }

    public void setUse_installment(String use_installment) {
        this.use_installment = use_installment;
    }
}
