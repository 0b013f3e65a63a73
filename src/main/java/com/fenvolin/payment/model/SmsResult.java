package com.fenvolin.payment.model;

/**
 * The answer to a bank card check or a sent verification code: whether it passed and the phone
 * the code went to.
 */
public class SmsResult {
    public boolean pass;
    public String telephone;
    public String telephoneCipher;
    public String desc;
}
