package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Device facts that the order creation passes to the risk check.
 */
public class RiskControl implements Serializable {
    public String deviceId;
    public String ip;
}
