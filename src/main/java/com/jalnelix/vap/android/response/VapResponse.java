package com.jalnelix.vap.android.response;

/**
 * The HTTP answer a vap callback is told about: status code and body.
 */
public class VapResponse {
    private final int code;
    private final String body;

    public VapResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
