package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * Whether a phone is already registered.
 */
public class ACCheckPhoneStatusResponse extends ACAbsResponse {

    private boolean isRegisted;

    public boolean getIsRegisted() {
        return isRegisted;
    }

    public void setIsRegisted(boolean isRegisted) {
        this.isRegisted = isRegisted;
    }
}
