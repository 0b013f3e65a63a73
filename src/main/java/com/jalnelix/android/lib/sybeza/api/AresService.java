/*
 * Declares the remote Thor call app.dialog, version 1.0 in scope ares, which sends a
 * TrickThorRequest and returns a TrickThorResponse through the given callback.
 */
package com.jalnelix.android.lib.sybeza.api;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorRequest;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorResponse;

public interface AresService {
    @ThorApi(name = "app.dialog", version = "1.0", scope = "ares")
    void homeDialog(TrickThorRequest request, ThorCallback<TrickThorResponse> callback);
}
