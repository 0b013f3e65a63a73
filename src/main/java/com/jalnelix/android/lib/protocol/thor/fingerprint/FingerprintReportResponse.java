package com.jalnelix.android.lib.protocol.thor.fingerprint;

/**
 * Answer of the fingerprint report: whether the gateway accepted the box id.
 */
public class FingerprintReportResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
