package com.jalnelix.android.lib.sybeza.api.response;

import java.io.Serializable;

/**
 * Request of ares app.dialog: the market channel the app came from, both left null when unknown.
 */
public class TrickThorRequest implements Serializable {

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
