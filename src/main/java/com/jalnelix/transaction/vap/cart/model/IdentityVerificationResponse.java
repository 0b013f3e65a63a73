package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Result of an ID card check.
 */
public class IdentityVerificationResponse implements Serializable {
    public String idCardName;
    public String idCardCode;
    public int status;
    public int type;
    public String message;
}
