package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request to read an address out of free text.
 */
public class AddressAIReqProxyDTO implements Serializable {
    public String address;
}
