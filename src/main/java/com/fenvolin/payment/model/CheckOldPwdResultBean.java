package com.fenvolin.payment.model;

/**
 * Whether the old pay password was right, and the ticket that lets it be changed.
 */
public class CheckOldPwdResultBean {
    public boolean pass;
    public String ticket;
    public String errorMsg;
}
