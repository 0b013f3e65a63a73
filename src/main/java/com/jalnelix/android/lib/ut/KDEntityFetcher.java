package com.jalnelix.android.lib.ut;

import android.content.Context;

import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.jalnelix.android.lib.ut.core.UTThreadPools;

/**
 * Reads the device entity off the main thread and hands it to the callback.
 */
public final class KDEntityFetcher {

    private KDEntityFetcher() {
    }

    public static void fetch(final Context context, final EntityCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        UTThreadPools.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                KDEntity entity = KDEntityHelper.getKDEntity(context.getApplicationContext());
                callback.result(entity);
            }
        });
    }
}
