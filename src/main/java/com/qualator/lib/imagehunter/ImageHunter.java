/*
 * Static entry point that owns the single shared Configuration and hands out loaders built by its
 * factory. Class loading tries to install a factory by reflection; if that fails, callers must
 * supply one through init before any with call. Each with overload checks for a factory, records
 * screen metrics from the given context or host activity, and then delegates creation of the
 * loader to the factory.
 */
package com.qualator.lib.imagehunter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImageHunter {

    private static final Configuration CONFIGURATION = new Configuration();
    static {
        // The factory class is looked up by name, so this class compiles without it; any failure,
        // including a missing class, is caught and printed, leaving the factory unset.
        List<IHunterFactory> factorys = new ArrayList<>();
                try {
                    factorys.add(Class.forName("com.qualator.lib.imagehunter.frescohunter.FrescoHunterFactory").asSubclass(IHunterFactory.class).newInstance());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // The list holds at most one element here; the loop installs the first non-null
                // factory and stops.
                if (factorys != null && factorys.size() > 0) {
                    for (int i = 0; i < factorys.size(); i++) {
                        IHunterFactory hunterFactory = (IHunterFactory) factorys.get(i);
                        if (hunterFactory != null) {
                            CONFIGURATION.setHunterFactory(hunterFactory);
                            break;
                        }
                    }
                }
    }
    public static void init( IHunterFactory factory ) {
        if (factory == null) {
            throw new IllegalArgumentException("factory can not null");
        }
        // The first factory set wins: once the reflective lookup or an earlier init has set one,
        // later init calls are silently ignored.
        if(CONFIGURATION.getHunterFactory() != null) return;
        CONFIGURATION.setHunterFactory(factory);
    }

    public static boolean isInitialized( ) {
        return CONFIGURATION.getHunterFactory() != null;
    }
    /**
     * 获取配置信息
     */
    public static Configuration configuration() {
        return CONFIGURATION;
    }


    /**
     * 使用context
     */
    public static IHunter with( Context context ) {
        if (CONFIGURATION.getHunterFactory() == null) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        // Metrics are recorded before the loader is created so that size calculations in
        // Configuration.getRightWHQuery have screen dimensions to work with.
        ImageHunter.configuration().initDisplayMetrics(context);
        return CONFIGURATION.getHunterFactory().create(context);
    }

    /**
     * 使用 activity
     */
    public static IHunter with( Activity activity ) {
        if (CONFIGURATION.getHunterFactory() == null) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        ImageHunter.configuration().initDisplayMetrics(activity);
        return CONFIGURATION.getHunterFactory().create(activity);
    }

    /**
     * 使用 support activity
     */
    public static IHunter with( FragmentActivity activity ) {
        if (CONFIGURATION.getHunterFactory() == null) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        ImageHunter.configuration().initDisplayMetrics(activity);
        return CONFIGURATION.getHunterFactory().create(activity);
    }


    /**
     * 使用 fragment
     */
    public static IHunter with( Fragment fragment ) {
        if (CONFIGURATION.getHunterFactory() == null) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        // A detached fragment returns a null activity; initDisplayMetrics catches the resulting
        // exception and logs it, and the metrics are retried on a later call.
        ImageHunter.configuration().initDisplayMetrics(fragment.getActivity());
        return CONFIGURATION.getHunterFactory().create(fragment);
    }

    /**
     * 使用 support fragment
     */
    public static IHunter with( androidx.fragment.app.Fragment fragment) {
        if (CONFIGURATION.getHunterFactory() == null) {
            throw new RuntimeException("ImageHunter Uninitialized, please call init() to initialize");
        }
        ImageHunter.configuration().initDisplayMetrics(fragment.getActivity());
        return CONFIGURATION.getHunterFactory().create(fragment);
    }
}
