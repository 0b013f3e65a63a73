/*
 * Adapts the Encryptor interface: each pair goes to ThorNativeBridge.e together with the
 * application context, passing the pair's string before its bytes.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Encryptor;

import java.io.IOException;

final class ContextEncryptor implements Encryptor{
    private Context context;

    ContextEncryptor(Context context) {
        // Keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override
    public byte[] encrypt(Pair<byte[], String> pair) throws IOException {
        return ThorNativeBridge.e(context, pair.second, pair.first);
    }
}
