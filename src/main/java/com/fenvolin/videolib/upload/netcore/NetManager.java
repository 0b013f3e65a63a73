/*
 * Holds a single default OkHttpClient, created when the class loads; calling init() just triggers
 * that loading early.
 */
package com.fenvolin.videolib.upload.netcore;

import okhttp3.OkHttpClient;

public class NetManager {

    private static final OkHttpClient client;

    static {
        client = new OkHttpClient();
    }

    public static void init() {
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
