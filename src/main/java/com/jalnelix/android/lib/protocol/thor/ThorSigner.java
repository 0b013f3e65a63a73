/*
 * Implements Signer by handing each pair to the native bridge: sign passes the pair's second value
 * and its first-value map to ThorNativeBridge.s, along with the Context given at construction.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Signer;

import java.io.IOException;
import java.util.Map;

final class ThorSigner implements Signer {
    private Context context;

    ThorSigner(Context context) {
        this.context = context;
    }

    @Override
    public String sign(Pair<Map<String, String>, String> params) throws IOException {
        return ThorNativeBridge.s(context, params.second, params.first);
    }
}
