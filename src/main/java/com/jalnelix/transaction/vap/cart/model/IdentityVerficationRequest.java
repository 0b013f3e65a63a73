package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Request to check an ID card name and number.
 */
public class IdentityVerficationRequest implements Serializable {
    public String idCardName;
    public String idCardCode;
}
