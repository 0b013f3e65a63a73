package com.jalnelix.android.lib.wdaccount.core.model;

/**
 * The data of a risk-control error: the page the user is sent to for verification.
 */
public class ACRiskInfo {

    private String redirect;

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }
}
