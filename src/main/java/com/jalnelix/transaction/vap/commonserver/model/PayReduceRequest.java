package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * Request of the random reduction won by a payment.
 */
public class PayReduceRequest implements Serializable {
    public String uniqueId;
}
