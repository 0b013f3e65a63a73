package com.jalnelix.swipeback.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes an activity's window translucent, so the page below shows through while it is swiped
 * away. From Android 11 this is the public Activity.setTranslucent; before, the hidden
 * convertToTranslucent is called by reflection (and the listener told when it took effect).
 */
public final class SwipeBackUtils {

    /** Told once the window is translucent (true) or could not be made so (false). */
    public interface TranslucentListener {
        void onTranslucent(boolean translucent);
    }

    private SwipeBackUtils() {
    }

    public static void convertToTranslucent(Activity activity, final TranslucentListener listener) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean done = activity.setTranslucent(true);
            if (listener != null) {
                listener.onTranslucent(done);
            }
            return;
        }
        try {
            Class<?> listenerClass = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Object proxy = null;
            if (listenerClass != null && listener != null) {
                proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                        (p, method, args) -> {
                            if ("onTranslucentConversionComplete".equals(method.getName())) {
                                boolean drawComplete = args != null && args.length > 0 && Boolean.TRUE.equals(args[0]);
                                listener.onTranslucent(drawComplete);
                            }
                            return null;
                        });
            }
            Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            convert.setAccessible(true);
            convert.invoke(activity, proxy, null);
        } catch (Throwable t) {
            if (listener != null) {
                listener.onTranslucent(false);
            }
        }
    }

    /** Makes the window opaque again. */
    public static void convertFromTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(false);
            return;
        }
        try {
            Method convert = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convert.setAccessible(true);
            convert.invoke(activity);
        } catch (Throwable ignored) {
        }
    }
}
