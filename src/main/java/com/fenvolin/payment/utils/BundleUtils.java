package com.fenvolin.payment.utils;

/**
 * Null-safe bundle readers ({@link com.fenvolin.payment.util.BundleUtils}), under the name the
 * password pages use.
 */
public class BundleUtils extends com.fenvolin.payment.util.BundleUtils {
}
