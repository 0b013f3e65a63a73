package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Decryptor;

import java.io.IOException;

/**
 * Decrypts answers with the native bridge's first-generation cipher (no encrypt key set).
 */
final class ThorDecryptor implements Decryptor {
    private Context context;

    ThorDecryptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public byte[] decrypt(Pair<byte[], String> pair) throws IOException {
        return ThorNativeBridge.d(context, pair.second, pair.first);
    }
}
