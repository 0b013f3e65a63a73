/*
 * Request body carrying a market name and a referrer through getters and setters. Both are null
 * until set.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class UserGroupRequest implements Serializable {

    private String marketName;

    private String referrer;

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
