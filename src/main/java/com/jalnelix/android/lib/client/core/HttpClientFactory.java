package com.jalnelix.android.lib.client.core;

/**
 * Makes a ready HttpClient.
 */
public interface HttpClientFactory {
    HttpClient getHttpClient();
}
