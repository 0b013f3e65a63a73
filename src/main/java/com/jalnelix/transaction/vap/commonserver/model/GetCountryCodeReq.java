package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * Request of the phone country codes.
 */
public class GetCountryCodeReq implements Serializable {
    public String locale;
}
