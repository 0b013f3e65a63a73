/*
 * Builds HttpUrlConnectionClient instances, each around the ConnectionFactory returned by the
 * overridable httpUrlConnectionFactory. The default opens connections with URL.openConnection,
 * rethrows every error unchanged and reports the name httpurlconnection, which the client checks
 * to ask for identity encoding on HEAD requests.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUrlConnectionClientFactory implements HttpClientFactory {

    public HttpUrlConnectionClientFactory() {
        this(null);
    }

    public HttpUrlConnectionClientFactory(Map<String, Object> envConfig) {

    }

    @Override
    public HttpClient getHttpClient() {
        // A new client and a new ConnectionFactory are made on every call.
        return new HttpUrlConnectionClient(httpUrlConnectionFactory());
    }

    protected ConnectionFactory httpUrlConnectionFactory() {
        return new ConnectionFactory() {

            final static String NAME = "httpurlconnection";

            @Override
            public HttpURLConnection openConnection(URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            @Override
            public void handleException(Exception e) throws Exception {
                throw e;
            }

            @Override
            public String getName() {
                return NAME;
            }
        };
    }

    /**
     * handleException must throw to fail the request; if it returns, execute returns the response
     * built so far.
     */
    public interface ConnectionFactory {
        HttpURLConnection openConnection(URL url) throws IOException;

        void handleException(Exception e) throws Exception;

        String getName();
    }
}
