/*
 * Adapts the Signer interface to the native bridge, passing the pair's String as group and its
 * parameter map to s_s; unlike the encryptor and decryptor, it keeps the context exactly as given.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Signer;

import java.io.IOException;
import java.util.Map;

final class ThorV2Signer implements Signer {

    private Context mContext;

    ThorV2Signer(Context context) {
        this.mContext = context;
    }

    @Override
    public String sign(Pair<Map<String, String>, String> params) throws IOException {
        String group = params.second;
        return ThorNativeBridge.s_s(this.mContext, group, params.first);
    }
}
