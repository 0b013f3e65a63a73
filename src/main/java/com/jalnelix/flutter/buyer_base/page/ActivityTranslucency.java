/*
 * Switches an activity's window between translucent and opaque at runtime, choosing the method by
 * API level. From Android R it uses the public setTranslucent call. From Lollipop it uses a
 * reflective convertToTranslucent call that passes along the activity's current options, and below
 * Lollipop it uses the one-argument variant. makeTranslucent always finishes by giving the window
 * a transparent background, and makeOpaque sets an opaque white background before reverting.
 * Reflection failures are swallowed, so where a hidden method is missing the background still
 * changes but the translucency switch does nothing.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import java.lang.reflect.Method;

public class ActivityTranslucency {


    public static void makeTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeTranslucentWithOptions(activity);
        } else {
            makeTranslucentLegacy(activity);
        }
        // This runs after every branch, including a reflective call that failed, so the window
        // background ends up transparent in all cases.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private static void makeTranslucentLegacy(Activity activity) {
        try {
            Class<?> translucentConversionListenerClazz = null;
            final Class<?>[] classes = Activity.class.getDeclaredClasses();
            // the last matching inner class is used
            for (Class<?> members : classes) {
                if (members.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = members;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
            convertToTranslucent.setAccessible(true);
            // Wrapping null in an array passes one null listener argument; a bare null would be
            // read as an empty argument list.
            convertToTranslucent.invoke(activity, new Object[]{null});
        } catch (Throwable ignored) {
        }
    }

    private static void makeTranslucentWithOptions(Activity activity) {
        try {
            // The activity's current options are fetched first so the conversion below can hand
            // them back instead of passing none.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?> translucentConversionListenerClazz = null;
            final Class<?>[] classes = Activity.class.getDeclaredClasses();
            // the last matching inner class is used
            for (Class<?> members : classes) {
                if (members.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = members;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable ignored) {
        }
    }

    public static void makeOpaque(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The background is set before the reflective call, so it still applies if that call
            // throws.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.setTranslucent(false);
            } else {
                Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
                method.setAccessible(true);
                method.invoke(activity);
            }
        } catch (Throwable throwable) {
        }
    }
}
