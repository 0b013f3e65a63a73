/*
 * Adapts the Encryptor interface to the native bridge: the pair's bytes and its String group go to
 * s_e with the application context, and its bytes are returned as is.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Encryptor;

import java.io.IOException;

final class ThorV2Encryptor implements Encryptor {

    private Context mContext;

    ThorV2Encryptor(Context context){
        this.mContext = context.getApplicationContext();
    }

    @Override
    public byte[] encrypt(Pair<byte[], String> data) throws IOException {
        byte[] src = data.first;
        String group = data.second;
        return ThorNativeBridge.s_e(this.mContext, group, src);
    }
}
