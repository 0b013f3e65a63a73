package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * A country a phone number can belong to, with its calling code; index rows of the country list carry only the letter.
 */
public class TransactionCountryInfo implements Serializable {
    public String countryCode;
    public String countryName;
    public String indexStr;
    public boolean indexFlag;
}
