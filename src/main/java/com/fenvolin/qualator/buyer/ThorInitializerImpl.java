/*
 * Supplies a fixed Thor configuration through ThorInitializer and ignores the context. Its values
 * match the OnLine path of AppBootstrap.initThor outside debug mode: env 3, debug off, encryption
 * on, and the same apm, channel, json, login and locate settings. It sets no permission key and no
 * granted or refuse state.
 */
package com.fenvolin.qualator.buyer;

import android.content.Context;

import com.jalnelix.android.lib.protocol.thor.ThorAccountErrorHandler;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorInitializer;
import com.jalnelix.android.lib.protocol.thor.extension.ThorChromiumLibraryLoader;

public class ThorInitializerImpl implements ThorInitializer {

    @Override
    public ThorConfiguration getThorConfiguration(Context context) {
        return ThorConfiguration.newBuilder()
                .env(3)
                .debug(false)
                .apm(4)
                .channel(2)
                .json(1)
                .login(3)
                .locate(1)
                .httpdns(true)
                .encrypt(true)
                .appKey("")
                .appSecret("")
                .encryptKey("")
                .accountHandler(ThorAccountErrorHandler.DEFAULT)
                .libraryLoader(new ThorChromiumLibraryLoader())
                .build();
    }

}
