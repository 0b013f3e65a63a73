package com.fenvolin.qualator.buyer.vap.status;

import com.jalnelix.vap.android.Status;

/**
 * Statuses the app makes itself, without a request: a missing network carries the code that the
 * loading views show as the network error.
 */
public class VapStatus {
    public static final int CODE_NETWORK_ERROR = -100000;

    private VapStatus() {
    }

    public static Status networkError() {
        return new Status(CODE_NETWORK_ERROR, "", "");
    }
}
