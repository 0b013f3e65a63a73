/*
 * Serializable request body carrying the order ids as one string.
 */
package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

public class PayOrderDetailInfoReq implements Serializable {
    public String orderIds;
}
