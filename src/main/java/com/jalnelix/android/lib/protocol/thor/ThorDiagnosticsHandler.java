package com.jalnelix.android.lib.protocol.thor;

/**
 * Told about every gateway call that failed on the network, so the host can run its diagnostics.
 */
public interface ThorDiagnosticsHandler {
    void onNetworkError(String apiPath, ThorException exception);
}
