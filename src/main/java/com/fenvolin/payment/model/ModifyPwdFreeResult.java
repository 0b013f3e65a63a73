package com.fenvolin.payment.model;

/**
 * The password-free state after a change.
 */
public class ModifyPwdFreeResult {
    public boolean enableFreePwd;
    public int currentAmount;
    public String freePwdDesc;
}
