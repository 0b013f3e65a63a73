package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * Request of the pay success facts of the paid orders.
 */
public class PaySuccessInfoReq implements Serializable {
    public String encodeOrderIds;
}
