/*
 * Sets the activity's class loader on a saved-instance Bundle and on each nested Bundle stored
 * under the saved state registry key. This happens on API 28 and 29 only, and only while the
 * "fix_fragment_classloader" config is true. The flag is read once into a static field and then
 * kept current by a config listener.
 */
package com.fenvolin.compat.permission;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.qualator.configcenter.ConfigCenter;

public class FragmentStateFixer {

    /**
     * Process-wide cache of the config flag; null means it hasn't been read yet.
     */
    private static Boolean needFix;

    private static Boolean checkCondition(Context context) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return false;
        }
        
        // Reading the config and registering the listener happen only on this first call, so one
        // listener is added per process.
        if (needFix == null) {
            needFix = (Boolean) ConfigCenter.getInstance().getConfigSync(context, "fix_fragment_classloader", Boolean.class);
            if (needFix == null) {
                needFix = Boolean.FALSE;
            }

            ConfigCenter.getInstance().addConfigChangedListener(context, "fix_fragment_classloader", new ConfigCenter.OnConfigChangedListener() {
                public void configChanged(String key, Object value) {
                    if ("fix_fragment_classloader".equals(key)) {
                       Boolean newValue = null;
                       try {
                            // A String value of "true" in any case gives true and any other string
                            // false; a non-String value throws, is printed, and leaves the flag
                            // unchanged.
                            newValue = Boolean.valueOf((String)value);
                       } catch(Exception e) {
                           e.printStackTrace();
                       }

                       if (newValue != null) {
                           needFix = newValue;
                       }
                    }
                }
            });
        }

        return needFix;
    }

    /**
     * 由于Fragment的系统ClassLoader是由创建Activity时提供的出来的，因此我们使用
     * context.getClassLoader()来修复它
     */
	public static void fixState(Context context, Bundle savedInstanceState) {
		if (savedInstanceState != null && checkCondition(context)) {
            savedInstanceState.setClassLoader(context.getClassLoader());
            // Also fix the class loader of each bundle kept by the saved state registry
            final Bundle savedStates = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (savedStates != null) {
                for (String key : savedStates.keySet()) {
                    // Entries that aren't Bundles are skipped.
                    if (savedStates.get(key) instanceof Bundle) {
                        ((Bundle) savedStates.get(key)).setClassLoader(context.getClassLoader());
                    }
                }
            }
        }
	}
}
