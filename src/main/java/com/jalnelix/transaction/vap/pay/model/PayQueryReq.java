package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * Request of the payment state of the paid orders.
 */
public class PayQueryReq implements Serializable {
    public String encode_order_ids;
}
