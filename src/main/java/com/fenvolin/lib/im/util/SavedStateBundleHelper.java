/*
 * On API levels 28 and 29 only, points a restored state Bundle at the app's class loader. It does
 * the same for each nested Bundle under the androidx saved-state registry key, so app Parcelable
 * values inside them can be read back.
 */
package com.fenvolin.lib.im.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.Set;

public class SavedStateBundleHelper {
    private static Boolean needsClassLoaderFix;

    private static Boolean needsClassLoaderFix(Context context) {
        return (Build.VERSION.SDK_INT == 29 || Build.VERSION.SDK_INT == 28);
    }

    public static void fixBundleClassLoader(Context context, Bundle inState) {
        if (inState != null && needsClassLoaderFix(context)) {
            // Set before getBundle, because reading a value unparcels the Bundle with whatever
            // class loader it holds at that moment.
            inState.setClassLoader(context.getClassLoader());
            Bundle bundlable = inState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (bundlable != null) {
                Set<String> keySet = bundlable.keySet();
                for (String key : keySet) {
                    if (bundlable.get(key) instanceof Bundle) {
                        ((Bundle) bundlable.get(key)).setClassLoader(context.getClassLoader());
                    }
                }
            }
        }
    }
}
