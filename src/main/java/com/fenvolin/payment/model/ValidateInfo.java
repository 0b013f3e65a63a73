package com.fenvolin.payment.model;

/**
 * The gateway's answer to a fingerprint signature check: the ticket that lets the payment go on.
 */
public class ValidateInfo {
    public String ticket;
}
