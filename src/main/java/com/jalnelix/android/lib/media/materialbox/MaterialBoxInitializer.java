/*
 * Keeps the application context in a static field for the rest of the library and, on init, starts
 * a background copy of the "effect" asset folder into the material files directory.
 * MaterialBoxManager's constructor reads this context, so init must run first.
 */
package com.jalnelix.android.lib.media.materialbox;

import android.content.Context;

import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import melrelor.util4.MaterialFileUtils;

public final class MaterialBoxInitializer {

    private static final String TAG = "MaterialBox";
    private static Context context;

    public static void init(Context applicationContext) {
        // Keeps only the application-level context, whatever context the caller passes in.
        context = applicationContext.getApplicationContext();
        initEffectCache(context);
    }

    private static void initEffectCache(final Context ctx) {
        AsyncRunner.executeBackground(new Runnable() {
            @Override
            public void run() {
                MaterialFileUtils.copyAssets(ctx, "effect", MaterialFileUtils.getMaterialFilesDir(ctx));
            }
        });
    }

    public static Context getContext() {
        return context;
    }

}
