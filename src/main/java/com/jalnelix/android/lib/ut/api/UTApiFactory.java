package com.jalnelix.android.lib.ut.api;

/**
 * Hands out the one tracking API of the process.
 */
public final class UTApiFactory {
    private static volatile UTApi sInstance;

    private UTApiFactory() {
    }

    public static UTApi getInstance() {
        if (sInstance == null) {
            synchronized (UTApiFactory.class) {
                if (sInstance == null) {
                    sInstance = UTApiImpl.create();
                }
            }
        }
        return sInstance;
    }
}
