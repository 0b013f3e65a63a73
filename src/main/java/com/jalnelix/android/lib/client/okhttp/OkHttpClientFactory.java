package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Makes HttpClients that send their requests through the given OkHttpClient.
 */
public class OkHttpClientFactory implements HttpClientFactory {
    private final OkHttpClient okHttpClient;

    public OkHttpClientFactory() {
        this(new OkHttpClient());
    }

    /**
     * envConfig is accepted for the provider's sake but not read.
     */
    public OkHttpClientFactory(Map<String, Object> envConfig) {
        this(new OkHttpClient());
    }

    public OkHttpClientFactory(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
    }

    @Override
    public HttpClient getHttpClient() {
        return new OkHttp3Client(okHttpClient);
    }
}
