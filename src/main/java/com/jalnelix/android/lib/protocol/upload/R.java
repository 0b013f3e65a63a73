package com.jalnelix.android.lib.protocol.upload;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int keep_cronet_api = 2131820551;

        private raw() {
        }
    }
}
