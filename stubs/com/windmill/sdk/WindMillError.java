// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk;

public class WindMillError {
    public static final WindMillError ERROR_NOT_INIT = new WindMillError(600000, "ad sdk not initialized");
    public static final WindMillError ERROR_NO_AD = new WindMillError(600001, "no ad");

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
