/*
 * Points a restored Bundle, and each Bundle nested one level under the saved-state registry key,
 * at the given Context's class loader, so that custom Parcelable values in them can be unparceled.
 * The work is done only on API 28 and 29, and only while the static enabled flag is true.
 */
package com.fenvolin.payment.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class BundleClassLoaderFixer {

    /**
     * True by default. When it is false, fixBundleClassLoader does nothing on any API level.
     */
    private static Boolean enabled = true;

    // 仅在 Android 9 / 10 上处理
    private static Boolean shouldFixClassLoader(Context context){

        // Any SDK level other than P (28) or Q (29) returns false here, and context is not read.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q &&
                Build.VERSION.SDK_INT != Build.VERSION_CODES.P){
            return false;
        }

        return enabled;

    }

    public static void fixBundleClassLoader(Context context, Bundle cacheBundle){
        if (cacheBundle == null || !shouldFixClassLoader(context)){
            return;
        }
        cacheBundle.setClassLoader(context.getClassLoader());

        Bundle bundle = cacheBundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        if (bundle != null){
            // Only the direct children of the registry bundle are touched: values that are not
            // Bundles are skipped, and Bundles nested deeper keep their loader.
            for (String key : bundle.keySet()) {
                if (bundle.get(key) instanceof Bundle ){
                    Bundle registryBundle = (Bundle)bundle.get(key);
                    registryBundle.setClassLoader(context.getClassLoader());
                }
            }
        }
    }

}
