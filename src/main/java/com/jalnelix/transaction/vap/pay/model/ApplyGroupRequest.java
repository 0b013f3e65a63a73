package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * Request to join the shop's buyer group after paying.
 */
public class ApplyGroupRequest implements Serializable {
    public String shopId;
}
