package com.jalnelix.android.lib.client.cronet;

public final class R {

    public static final class raw {

        public static final int keep_cronet_api = 0x7f110007;

        private raw() {}
    }

    private R() {}
}
