/*
 * Holds three payment error codes as int constants.
 */
package com.fenvolin.payment.request;

public class PayErrorCode {

    public static final int ERR_CODE_PAYMENT_10024 = 10024;

    public static final int ERR_CODE_PAYMENT_10100 = 10100;

    public static final int ERR_CODE_PAYMENT_10101 = 10101;

}
