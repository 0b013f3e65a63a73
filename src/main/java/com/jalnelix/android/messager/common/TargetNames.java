package com.jalnelix.android.messager.common;

/**
 * Names of subscriber classes: package and simple class name, and whether a class belongs to the
 * platform (where the search for subscriber members up the class tree stops).
 */
public final class TargetNames {
    private static final String[] FRAMEWORK_PREFIXES = {"java.", "javax.", "android.", "androidx.", "kotlin.", "dalvik."};

    private TargetNames() {
    }

    public static boolean isFrameworkClass(String className) {
        if (className == null) {
            return true;
        }
        for (String prefix : FRAMEWORK_PREFIXES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static String getPackageName(Class<?> clz) {
        String name = clz.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    public static String getClassName(Class<?> clz) {
        String name = clz.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
