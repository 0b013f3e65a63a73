/*
 * Adapts the Decryptor interface to the native bridge, giving s_d the pair's String as group and
 * its bytes as input, with the application context kept from construction.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Decryptor;

import java.io.IOException;

final class ThorV2Decryptor implements Decryptor {

    private Context mContext;

    ThorV2Decryptor(Context context){
        this.mContext = context.getApplicationContext();
    }

    @Override
    public byte[] decrypt(Pair<byte[], String> data) throws IOException {
        return ThorNativeBridge.s_d(mContext, data.second, data.first);
    }
}
