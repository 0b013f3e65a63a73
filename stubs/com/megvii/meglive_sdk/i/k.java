// Stand-in for the MegLive liveness SDK's result codes (com.megvii.meglive_sdk.i.k): F is the code, G the message or its format.
package com.megvii.meglive_sdk.i;

public enum k {
    LIVENESS_FINISH(1000, "LIVENESS_FINISH"),
    ILLEGAL_PARAMETER(4100, "ILLEGAL_PARAMETER:%s"),
    BIZ_TOKEN_DENIED(4200, "BIZ_TOKEN_DENIED"),
    MOBILE_PHONE_NOT_SUPPORT(4200, "MOBILE_PHONE_NOT_SUPPORT"),
    AUTHENTICATION_FAIL(4200, "AUTHENTICATION_FAIL:%s"),
    NETWORK_TIME_OUT(5000, "NETWORK_TIME_OUT"),
    NO_CAMERA_PERMISSION(6000, "NO_CAMERA_PERMISSION"),
    NETWORK_ERROR(6000, "NETWORK_ERROR"),
    LIVENESS_UNKNOWN_ERROR(9000, "LIVENESS_UNKNOWN_ERROR");

    public final int F;
    public final String G;

    k(int code, String message) {
        this.F = code;
        this.G = message;
    }
}
