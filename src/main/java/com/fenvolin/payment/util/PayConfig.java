package com.fenvolin.payment.util;

/**
 * The cashier's version as the pay-type query reports it, the one the signed requests carry.
 */
public class PayConfig {
    public static final String sdkVersion = "5.6.0";
}
