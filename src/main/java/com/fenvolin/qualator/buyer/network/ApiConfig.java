package com.fenvolin.qualator.buyer.network;

/**
 * Base URL of the app's own HTTP API; request classes append their action (for example
 * "getBasicUserInfo.do").
 */
public final class ApiConfig {
    public static final String BASE_URL = NetworkHostConfig.baseUrl;
    public static final String baseUrl = BASE_URL;

    private ApiConfig() {
    }
}
