package com.fenvolin.payment.utils;

/**
 * The payment pages' events ({@link com.fenvolin.payment.util.AnalyticsUtils}), under the name the
 * password pages use.
 */
public class AnalyticsUtils extends com.fenvolin.payment.util.AnalyticsUtils {
}
