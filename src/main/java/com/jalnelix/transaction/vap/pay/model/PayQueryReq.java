package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the payment state of the paid orders.
 */
public class PayQueryReq implements Serializable {
    public List<String> encode_order_ids;
}
