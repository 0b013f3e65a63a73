package com.jalnelix.android.messager.common;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of message delivery: the receivers a message is limited to, thread and type checks.
 */
public final class TargetHelper {

    private TargetHelper() {
    }

    /** The receivers as class names (key = package, name = class). */
    public static List<TargetName> convert(MessageTarget[] targets) {
        List<TargetName> names = new ArrayList<>();
        if (targets == null) {
            return names;
        }
        for (MessageTarget target : targets) {
            if (target != null) {
                names.add(new TargetName(target.getKey(), target.getName()));
            }
        }
        return names;
    }

    public static String getTargetName(Class<?> type) {
        return TargetNames.getClassName(type);
    }

    public static String getTargetKey(Class<?> type) {
        return TargetNames.getPackageName(type);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isPrimitiveType(Class<?> type) {
        return type != null && type.isPrimitive();
    }
}
