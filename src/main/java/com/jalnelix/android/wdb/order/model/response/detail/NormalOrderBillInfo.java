package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The bill of an order: the price rows, the total, the payment deduction and what is paid.
 */
public class NormalOrderBillInfo implements Serializable {
    public List<Price> price;
    public Price totalPrice;
    public Price paySubtract;
    public Price payment;
}
