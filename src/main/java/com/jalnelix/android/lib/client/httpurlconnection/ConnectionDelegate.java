package com.jalnelix.android.lib.client.httpurlconnection;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.net.HttpURLConnection;

/**
 * Cancels a request by disconnecting its connection.
 */
final class ConnectionDelegate implements Cancellable {
    private final HttpURLConnection connection;

    ConnectionDelegate(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean cancel() {
        if (connection == null) {
            return false;
        }
        connection.disconnect();
        return true;
    }
}
